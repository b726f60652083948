/*
 * The engine's stand-in: the JNI library that NativeDLL loads in place of the native engine.
 * Every native method of the client forwards, with its own arguments, to the static method of
 * the same name on the Java stand-in class of its area (package standin, under stubs/java).
 * Instance natives pass their object first, static natives pass only their arguments.
 *
 * Build (the pom does it in process-classes):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux engine.c -o lib/<the name MusicClient gives NativeEngine.dll>.so
 */
#include <jni.h>
#include <stdarg.h>

#define CORE "standin/Core"
#define SONGS "standin/Songs"
#define GROUPS "standin/Groups"
#define FILTERS "standin/Filters"
#define ANALYSIS "standin/Analysis"
#define MIXES "standin/Mixes"
#define PLAYLISTS "standin/Playlists"
#define DEVICES "standin/Devices"
#define TAGS "standin/Tags"
#define SERVICES "standin/Services"

#define C(x) "Lmusic/cpp/client/" #x ";"
#define STR "Ljava/lang/String;"
#define VEC "Ljava/util/Vector;"
#define E JNIEnv *e

typedef jboolean T_Z;
typedef jint T_I;
typedef jlong T_J;
typedef jobject T_L;

/* finds the stand-in method once; on failure the JVM's exception is left pending */
static int look(JNIEnv *e, jclass *c, jmethodID *m, const char *cls, const char *name, const char *sig) {
    jclass k;

    if (*m) {
        return 1;
    }
    k = (*e)->FindClass(e, cls);
    if (!k) {
        return 0;
    }
    *c = (jclass) (*e)->NewGlobalRef(e, k);
    *m = (*e)->GetStaticMethodID(e, *c, name, sig);
    return *m != 0;
}

#define CALL(K, R, F) \
    static R call##K(JNIEnv *e, jclass c, jmethodID m, ...) { \
        R r; va_list a; \
        va_start(a, m); r = (*e)->F(e, c, m, a); va_end(a); \
        return r; \
    }
CALL(Z, jboolean, CallStaticBooleanMethodV)
CALL(I, jint, CallStaticIntMethodV)
CALL(J, jlong, CallStaticLongMethodV)
CALL(L, jobject, CallStaticObjectMethodV)

static void callV(JNIEnv *e, jclass c, jmethodID m, ...) {
    va_list a;

    va_start(a, m); (*e)->CallStaticVoidMethodV(e, c, m, a); va_end(a);
}

/* one native: K is the return kind (Z, I, J, L), P the C parameters, the rest the forwarded arguments */
#define FWD(K, SYM, CLS, NAME, SIG, P, ...) \
    JNIEXPORT T_##K JNICALL Java_music_cpp_client_##SYM P { \
        static jclass c; static jmethodID m; \
        return look(e, &c, &m, CLS, NAME, SIG) ? call##K(e, c, m, ##__VA_ARGS__) : (T_##K) 0; \
    }
#define FWDV(SYM, CLS, NAME, SIG, P, ...) \
    JNIEXPORT void JNICALL Java_music_cpp_client_##SYM P { \
        static jclass c; static jmethodID m; \
        if (look(e, &c, &m, CLS, NAME, SIG)) callV(e, c, m, ##__VA_ARGS__); \
    }

FWD(Z, DeviceThunk_isActive, DEVICES, "isActive", "(" C(DeviceThunk) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(L, DeviceThunk_getEngine, DEVICES, "getEngine", "(" C(DeviceThunk) "J)" C(NativeEngine), (E, jobject t, jlong p0), t, p0)
FWD(L, DeviceThunk_getIcon, DEVICES, "getIcon", "(" C(DeviceThunk) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWDV(DeviceThunk_refresh, DEVICES, "refresh", "(" C(DeviceThunk) "J)V", (E, jobject t, jlong p0), t, p0)
FWDV(DeviceThunk_close, DEVICES, "close", "(" C(DeviceThunk) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, DeviceThunk_acceptsPublish, DEVICES, "acceptsPublish", "(" C(DeviceThunk) "JJ)Z", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(L, DeviceThunk_publish, DEVICES, "publish", "(" C(DeviceThunk) "JJJ)" C(Song), (E, jobject t, jlong p0, jlong p1, jlong p2), t, p0, p1, p2)
FWD(Z, DeviceThunk_acceptsRemove, DEVICES, "acceptsRemove", "(" C(DeviceThunk) "JJZ)Z", (E, jobject t, jlong p0, jlong p1, jboolean p2), t, p0, p1, p2)
FWD(Z, DeviceThunk_remove, DEVICES, "remove", "(" C(DeviceThunk) "JJZ)Z", (E, jobject t, jlong p0, jlong p1, jboolean p2), t, p0, p1, p2)
FWD(Z, DeviceThunk_load, DEVICES, "load", "(" C(DeviceThunk) "JJ)Z", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(Z, DeviceThunk_save, DEVICES, "save", "(" C(DeviceThunk) "JJ)Z", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(I, DeviceThunk_getDeviceManagerID, DEVICES, "getDeviceManagerID", "(" C(DeviceThunk) "J)I", (E, jobject t, jlong p0), t, p0)
FWD(L, DeviceThunk_getSongPublishPattern, DEVICES, "getSongPublishPattern", "(" C(DeviceThunk) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWD(L, DeviceThunk_getPlaylistPublishPattern, DEVICES, "getPlaylistPublishPattern", "(" C(DeviceThunk) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWDV(DeviceThunk_setSongPublishPattern, DEVICES, "setSongPublishPattern", "(" C(DeviceThunk) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWDV(DeviceThunk_setPlaylistPublishPattern, DEVICES, "setPlaylistPublishPattern", "(" C(DeviceThunk) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, DeviceThunk_getRoot, DEVICES, "getRoot", "(" C(DeviceThunk) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWDV(DeviceThunk_setRoot, DEVICES, "setRoot", "(" C(DeviceThunk) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(J, NativeEngine_initEngine, CORE, "initEngine", "(" C(MusicClient) STR "ZZ)J", (E, jclass k, jobject p0, jobject p1, jboolean p2, jboolean p3), p0, p1, p2, p3)
FWDV(NativeEngine_disconnect, CORE, "disconnect", "()V", (E, jclass k))
FWD(L, NativeEngine_getProxy, CORE, "getProxy", "()" STR, (E, jclass k))
FWDV(NativeEngine_setProxy, CORE, "setProxy", "(" STR "I)V", (E, jclass k, jobject p0, jint p1), p0, p1)
FWDV(NativeEngine_setProxyAuth, CORE, "setProxyAuth", "(" STR STR ")V", (E, jclass k, jobject p0, jobject p1), p0, p1)
FWDV(NativeEngine_lock, CORE, "lock", "()V", (E, jclass k))
FWDV(NativeEngine_unlock, CORE, "unlock", "()V", (E, jclass k))
FWDV(NativeEngine_setHost, CORE, "setHost", "(" STR ")V", (E, jclass k, jobject p0), p0)
FWDV(NativeEngine_setOption, CORE, "setOption", "(" STR STR ")V", (E, jclass k, jobject p0, jobject p1), p0, p1)
FWD(J, NativeEngine_checkKey, CORE, "checkKey", "(" STR ")J", (E, jclass k, jobject p0), p0)
FWD(L, NativeEngine_getTagWriter, TAGS, "getTagWriter", "(" STR "Z)" C(TagWriter), (E, jclass k, jobject p0, jboolean p1), p0, p1)
FWDV(NativeEngine_deleteTagWriter, TAGS, "deleteTagWriter", "(JI)V", (E, jclass k, jlong p0, jint p1), p0, p1)
FWD(L, NativeEngine_checkForUpdates, CORE, "checkForUpdates", "()[" STR, (E, jclass k))
FWDV(NativeEngine_setAddPlaylistsOnScan, CORE, "setAddPlaylistsOnScan", "(Z)V", (E, jclass k, jboolean p0), p0)
FWD(Z, NativeEngine_getScanVBR, CORE, "getScanVBR", "()Z", (E, jclass k))
FWDV(NativeEngine_setScanVBR, CORE, "setScanVBR", "(Z)V", (E, jclass k, jboolean p0), p0)
FWD(Z, NativeEngine_getID3V24, CORE, "getID3V24", "()Z", (E, jclass k))
FWDV(NativeEngine_setID3V24, CORE, "setID3V24", "(Z)V", (E, jclass k, jboolean p0), p0)
FWD(L, NativeEngine_getThunks, DEVICES, "getThunks", "()" VEC, (E, jclass k))
FWD(J, NativeEngine_getReactivity, CORE, "getReactivity", "()J", (E, jclass k))
FWDV(NativeEngine_setReactivity, CORE, "setReactivity", "(J)V", (E, jclass k, jlong p0), p0)
FWDV(NativeEngine_enableDiskDevices, DEVICES, "enableDiskDevices", "()V", (E, jclass k))
FWDV(NativeEngine_enablePhilips, DEVICES, "enablePhilips", "()V", (E, jclass k))
FWDV(NativeEngine_loadThunks, DEVICES, "loadThunks", "()V", (E, jclass k))
FWDV(NativeEngine_scanThunks, DEVICES, "scanThunks", "()V", (E, jclass k))
FWDV(NativeEngine_closeThunks, DEVICES, "closeThunks", "()V", (E, jclass k))
FWD(Z, NativeEngine_validateFile, TAGS, "validateFile", "(" STR ")Z", (E, jclass k, jobject p0), p0)
FWD(L, NativeEngine_fillInPattern, TAGS, "fillInPattern", "(" STR "JJZ)" STR, (E, jclass k, jobject p0, jlong p1, jlong p2, jboolean p3), p0, p1, p2, p3)
FWD(I, NativeEngine_validatePattern, TAGS, "validatePattern", "(" STR "J)I", (E, jclass k, jobject p0, jlong p1), p0, p1)
FWD(L, NativeEngine_getDiskThunk, DEVICES, "getDiskThunk", "(J)" C(DeviceThunk), (E, jclass k, jlong p0), p0)
FWD(L, NativeEngine_getTrialKey, CORE, "getTrialKey", "(" STR "Z)" STR, (E, jclass k, jobject p0, jboolean p1), p0, p1)
FWD(L, NativeEngine_createDiskThunk, DEVICES, "createDiskThunk", "(" STR STR "Z)" C(DeviceThunk), (E, jclass k, jobject p0, jobject p1, jboolean p2), p0, p1, p2)
FWD(L, NativeEngine_detectSlimServers, DEVICES, "detectSlimServers", "()" VEC, (E, jclass k))
FWDV(NativeEngine_playOnSlimServer, DEVICES, "playOnSlimServer", "(" VEC "I)V", (E, jclass k, jobject p0, jint p1), p0, p1)
FWD(I, NativeEngine_getMaxPath, CORE, "getMaxPath", "()I", (E, jclass k))
FWDV(NativeEngine_dump, CORE, "dump", "(" C(NativeEngine) "J)V", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeEngine_checkSong, FILTERS, "checkSong", "(" C(NativeEngine) "J" C(Song) ")Z", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(Z, NativeEngine_checkArtist, FILTERS, "checkArtist", "(" C(NativeEngine) "J" C(Artist) ")Z", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(Z, NativeEngine_checkAlbum, FILTERS, "checkAlbum", "(" C(NativeEngine) "J" C(Album) ")Z", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWDV(NativeEngine_setExclusion, FILTERS, "setExclusion", "(I[BI)V", (E, jclass k, jint p0, jobject p1, jint p2), p0, p1, p2)
FWDV(NativeEngine_setGenres, GROUPS, "setGenres", "(" C(NativeEngine) "J[" C(GenreInfo) ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeEngine_getGenres, GROUPS, "getGenres", "(" C(NativeEngine) "J)" VEC, (E, jobject t, jlong p0), t, p0)
FWD(L, NativeEngine_getArtists, GROUPS, "getArtists", "(" C(NativeEngine) "J[" C(GenreInfo) "Z)" VEC, (E, jobject t, jlong p0, jobject p1, jboolean p2), t, p0, p1, p2)
FWD(L, NativeEngine_getAlbums, GROUPS, "getAlbums", "(" C(NativeEngine) "J[" C(Artist) "Z)" VEC, (E, jobject t, jlong p0, jobject p1, jboolean p2), t, p0, p1, p2)
FWD(L, NativeEngine_nearestArtists, MIXES, "nearestArtists", "(" C(NativeEngine) "J" C(Artist) ")" VEC, (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeEngine_nearestAlbums, MIXES, "nearestAlbums", "(" C(NativeEngine) "J" C(Album) ")" VEC, (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeEngine_getSong, SONGS, "getSong", "(" C(NativeEngine) "J" STR ")" C(Song), (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeEngine_getSongs__J, SONGS, "getSongs", "(" C(NativeEngine) "J)" VEC, (E, jobject t, jlong p0), t, p0)
FWD(L, NativeEngine_getSongs__JLmusic_cpp_client_Artist_2Z, SONGS, "getSongs", "(" C(NativeEngine) "J" C(Artist) "Z)" VEC, (E, jobject t, jlong p0, jobject p1, jboolean p2), t, p0, p1, p2)
FWD(L, NativeEngine_getSongs__JLmusic_cpp_client_Album_2Z, SONGS, "getSongs", "(" C(NativeEngine) "J" C(Album) "Z)" VEC, (E, jobject t, jlong p0, jobject p1, jboolean p2), t, p0, p1, p2)
FWD(L, NativeEngine_getSongs__JLjava_lang_String_2Z, SONGS, "getSongs", "(" C(NativeEngine) "J" STR "Z)" VEC, (E, jobject t, jlong p0, jobject p1, jboolean p2), t, p0, p1, p2)
FWD(L, NativeEngine_getPlaylist, MIXES, "getPlaylist", "(" C(NativeEngine) "J[" C(Song) "IIIIII)" VEC, (E, jobject t, jlong p0, jobject p1, jint p2, jint p3, jint p4, jint p5, jint p6, jint p7), t, p0, p1, p2, p3, p4, p5, p6, p7)
FWD(L, NativeEngine_getRemix, MIXES, "getRemix", "(" C(NativeEngine) "J[" C(Song) VEC VEC VEC VEC "IIIIII)" VEC, (E, jobject t, jlong p0, jobject p1, jobject p2, jobject p3, jobject p4, jobject p5, jint p6, jint p7, jint p8, jint p9, jint p10, jint p11), t, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11)
FWD(L, NativeEngine_getDuplicates, ANALYSIS, "getDuplicates", "(" C(NativeEngine) "J)" VEC, (E, jobject t, jlong p0), t, p0)
FWD(L, NativeEngine_getUnanalyzable, ANALYSIS, "getUnanalyzable", "(" C(NativeEngine) "J)" VEC, (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_shuffle, MIXES, "shuffle", "(" C(NativeEngine) "J" VEC "I)V", (E, jobject t, jlong p0, jobject p1, jint p2), t, p0, p1, p2)
FWD(Z, NativeEngine_delete, SONGS, "delete", "(" C(NativeEngine) "JJZ)Z", (E, jobject t, jlong p0, jlong p1, jboolean p2), t, p0, p1, p2)
FWD(L, NativeEngine_addMusic, SONGS, "addMusic", "(" C(NativeEngine) "J" STR "Z)" VEC, (E, jobject t, jlong p0, jobject p1, jboolean p2), t, p0, p1, p2)
FWD(Z, NativeEngine_refresh, SONGS, "refresh", "(" C(NativeEngine) "JJZZ)Z", (E, jobject t, jlong p0, jlong p1, jboolean p2, jboolean p3), t, p0, p1, p2, p3)
FWDV(NativeEngine_process, ANALYSIS, "process", "(" C(NativeEngine) "J[" C(Song) ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeEngine_getStatus, CORE, "getStatus", "(" C(NativeEngine) "Ljava/lang/Class;J)" C(Status), (E, jobject t, jobject p0, jlong p1), t, p0, p1)
FWD(I, NativeEngine_size, CORE, "size", "(" C(NativeEngine) "J)I", (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_shutdown, CORE, "shutdown", "(" C(NativeEngine) "J)V", (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_startMonitor, CORE, "startMonitor", "(" C(NativeEngine) "J)V", (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_stuffArchive, ANALYSIS, "stuffArchive", "(" C(NativeEngine) "J)V", (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_calibrate, ANALYSIS, "calibrate", "(" C(NativeEngine) "J)V", (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_flush, CORE, "flush", "(" C(NativeEngine) "ZJ)V", (E, jobject t, jboolean p0, jlong p1), t, p0, p1)
FWDV(NativeEngine_stopProcessing, ANALYSIS, "stopProcessing", "(" C(NativeEngine) "J)V", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeEngine_areWorkersRunning, ANALYSIS, "areWorkersRunning", "(" C(NativeEngine) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(L, NativeEngine_getWorkerStatus, ANALYSIS, "getWorkerStatus", "(" C(NativeEngine) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_setDirty, CORE, "setDirty", "(" C(NativeEngine) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(L, NativeEngine_getFilters, FILTERS, "getFilters", "(" C(NativeEngine) "J)" VEC, (E, jobject t, jlong p0), t, p0)
FWD(L, NativeEngine_getFilter, FILTERS, "getFilter", "(" C(NativeEngine) "J)" C(SongFilter), (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_setFilter, FILTERS, "setFilter", "(" C(NativeEngine) "JJ)V", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWDV(NativeEngine_deleteFilter, FILTERS, "deleteFilter", "(" C(NativeEngine) "JJ)V", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(L, NativeEngine_addFilter, FILTERS, "addFilter", "(" C(NativeEngine) "J" STR "I[I[I[" STR "[" STR "Z)" C(SongFilter), (E, jobject t, jlong p0, jobject p1, jint p2, jobject p3, jobject p4, jobject p5, jobject p6, jboolean p7), t, p0, p1, p2, p3, p4, p5, p6, p7)
FWDV(NativeEngine_updateFilter, FILTERS, "updateFilter", "(" C(NativeEngine) "JJ" STR "I[I[I[" STR "[" STR "Z)V", (E, jobject t, jlong p0, jlong p1, jobject p2, jint p3, jobject p4, jobject p5, jobject p6, jobject p7, jboolean p8), t, p0, p1, p2, p3, p4, p5, p6, p7, p8)
FWD(L, NativeEngine_customFilter, FILTERS, "customFilter", "(" C(NativeEngine) "JI[I[I[" STR "[" STR "Z)" C(SongFilter), (E, jobject t, jlong p0, jint p1, jobject p2, jobject p3, jobject p4, jobject p5, jboolean p6), t, p0, p1, p2, p3, p4, p5, p6)
FWD(L, NativeEngine_getPlaylists, PLAYLISTS, "getPlaylists", "(" C(NativeEngine) "J)" VEC, (E, jobject t, jlong p0), t, p0)
FWD(L, NativeEngine_addPlaylist, PLAYLISTS, "addPlaylist", "(" C(NativeEngine) "J" STR ")" C(UserPlaylist), (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeEngine_addDevicePlaylist, PLAYLISTS, "addDevicePlaylist", "(" C(NativeEngine) "J" STR "J)" C(UserPlaylist), (E, jobject t, jlong p0, jobject p1, jlong p2), t, p0, p1, p2)
FWDV(NativeEngine_deletePlaylist, PLAYLISTS, "deletePlaylist", "(" C(NativeEngine) "JJ)V", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(L, NativeEngine_savePlaylist, PLAYLISTS, "savePlaylist", "(" C(NativeEngine) "JJ)" STR, (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(Z, NativeEngine_storeData, TAGS, "storeData", "(" C(NativeEngine) "JJ)Z", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(L, NativeEngine_morphPlaylist, MIXES, "morphPlaylist", "(" C(NativeEngine) "J" VEC "IZII)" VEC, (E, jobject t, jlong p0, jobject p1, jint p2, jboolean p3, jint p4, jint p5), t, p0, p1, p2, p3, p4, p5)
FWDV(NativeEngine_setShowInArtistList, GROUPS, "setShowInArtistList", "(" C(NativeEngine) "JI)V", (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(I, NativeEngine_getShowInArtistList, GROUPS, "getShowInArtistList", "(" C(NativeEngine) "J)I", (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_startMMServer, SERVICES, "startMMServer", "(" C(NativeEngine) "JI)V", (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWDV(NativeEngine_stopMMServer, SERVICES, "stopMMServer", "(" C(NativeEngine) "J)V", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeEngine_isMMServerRunning, SERVICES, "isMMServerRunning", "(" C(NativeEngine) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(L, NativeEngine_getServers, SERVICES, "getServers", "(" C(NativeEngine) "J)" VEC, (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_enableTiVo, SERVICES, "enableTiVo", "(" C(NativeEngine) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWDV(NativeEngine_enableAPI, SERVICES, "enableAPI", "(" C(NativeEngine) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, NativeEngine_isTiVoEnabled, SERVICES, "isTiVoEnabled", "(" C(NativeEngine) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeEngine_isAPIEnabled, SERVICES, "isAPIEnabled", "(" C(NativeEngine) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(L, NativeEngine_getAutoFixSuggestionsByPattern, TAGS, "getAutoFixSuggestionsByPattern", "(" C(NativeEngine) "JJ" STR STR "ZZ)" VEC, (E, jobject t, jlong p0, jlong p1, jobject p2, jobject p3, jboolean p4, jboolean p5), t, p0, p1, p2, p3, p4, p5)
FWD(L, NativeEngine_getAutoFixSuggestionsByFile, TAGS, "getAutoFixSuggestionsByFile", "(" C(NativeEngine) "JJ" STR "ZZ)" VEC, (E, jobject t, jlong p0, jlong p1, jobject p2, jboolean p3, jboolean p4), t, p0, p1, p2, p3, p4)
FWD(L, NativeEngine_applyEdits, TAGS, "applyEdits", "(" C(NativeEngine) "J" VEC VEC ")" VEC, (E, jobject t, jlong p0, jobject p1, jobject p2), t, p0, p1, p2)
FWD(L, NativeEngine_organizeFiles, TAGS, "organizeFiles", "(" C(NativeEngine) "J" VEC "ZZ" VEC ")" VEC, (E, jobject t, jlong p0, jobject p1, jboolean p2, jboolean p3, jobject p4), t, p0, p1, p2, p3, p4)
FWD(Z, NativeEngine_tagsDiffer, TAGS, "tagsDiffer", "(" C(NativeEngine) "JJI" STR STR ")Z", (E, jobject t, jlong p0, jlong p1, jint p2, jobject p3, jobject p4), t, p0, p1, p2, p3, p4)
FWD(L, NativeEngine_getFile, CORE, "getFile", "(" C(NativeEngine) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_setFile, CORE, "setFile", "(" C(NativeEngine) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeEngine_getOwnedThunk, DEVICES, "getOwnedThunk", "(" C(NativeEngine) "J)" C(DeviceThunk), (E, jobject t, jlong p0), t, p0)
FWDV(NativeEngine_setOwnedThunk, DEVICES, "setOwnedThunk", "(" C(NativeEngine) "JJ)V", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWDV(NativeGenreInfo_setName, GROUPS, "setName", "(" C(NativeGenreInfo) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeRegistry_doGetRegistryKey, CORE, "doGetRegistryKey", "(" STR ")" STR, (E, jclass k, jobject p0), p0)
FWD(L, NativeRegistry_doGetRegistryKeyValue, CORE, "doGetRegistryKeyValue", "(" STR STR ")" STR, (E, jclass k, jobject p0, jobject p1), p0, p1)
FWD(L, NativeSong_getArtist, SONGS, "getArtist", "(J)" C(Artist), (E, jclass k, jlong p0), p0)
FWD(L, NativeSong_getComposer, SONGS, "getComposer", "(J)" C(Artist), (E, jclass k, jlong p0), p0)
FWD(L, NativeSong_getConductor, SONGS, "getConductor", "(J)" C(Artist), (E, jclass k, jlong p0), p0)
FWD(L, NativeSong_getPublisher, SONGS, "getPublisher", "(J)" STR, (E, jclass k, jlong p0), p0)
FWD(L, NativeSong_getLyricist, SONGS, "getLyricist", "(J)" C(Artist), (E, jclass k, jlong p0), p0)
FWD(L, NativeSong_getOrchestra, SONGS, "getOrchestra", "(J)" C(Artist), (E, jclass k, jlong p0), p0)
FWD(L, NativeSong_getAlbum, SONGS, "getAlbum", "(J)" C(Album), (E, jclass k, jlong p0), p0)
FWD(L, NativeSong_getGenre, SONGS, "getGenre", "(J)" C(GenreInfo), (E, jclass k, jlong p0), p0)
FWD(Z, NativeSong_hasAnalysis, SONGS, "hasAnalysis", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeSong_isDead, SONGS, "isDead", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeSong_isProcessed, SONGS, "isProcessed", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeSong_getInsufficientResources, SONGS, "getInsufficientResources", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(I, NativeSong_track, SONGS, "track", "(" C(NativeSong) "J)I", (E, jobject t, jlong p0), t, p0)
FWD(I, NativeSong_year, SONGS, "year", "(" C(NativeSong) "J)I", (E, jobject t, jlong p0), t, p0)
FWD(I, NativeSong_seconds, SONGS, "seconds", "(" C(NativeSong) "J)I", (E, jobject t, jlong p0), t, p0)
FWD(J, NativeSong_bytes, SONGS, "bytes", "(" C(NativeSong) "J)J", (E, jobject t, jlong p0), t, p0)
FWD(L, NativeSong_getFile, SONGS, "getFile", "(" C(NativeSong) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWD(L, NativeSong_getName, SONGS, "getName", "(" C(NativeSong) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWD(J, NativeSong_getDateAdded, SONGS, "getDateAdded", "(" C(NativeSong) "J)J", (E, jobject t, jlong p0), t, p0)
FWD(J, NativeSong_getLastModified, SONGS, "getLastModified", "(" C(NativeSong) "J)J", (E, jobject t, jlong p0), t, p0)
FWDV(NativeSong_resetStatus, ANALYSIS, "resetStatus", "(" C(NativeSong) "JJ)V", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(Z, NativeSong_ignoreDuplicate, SONGS, "ignoreDuplicate", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(NativeSong_setIgnoreDuplicate, SONGS, "setIgnoreDuplicate", "(" C(NativeSong) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWDV(NativeSong_setCheckName, SONGS, "setCheckName", "(" C(NativeSong) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, NativeSong_getCheckName, SONGS, "getCheckName", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(L, NativeSong_getProfile, MIXES, "getProfile", "(" C(NativeSong) "J)" C(Profile), (E, jobject t, jlong p0), t, p0)
FWD(L, NativeSong_getRawValues, ANALYSIS, "getRawValues", "(" C(NativeSong) "J)[S", (E, jobject t, jlong p0), t, p0)
FWDV(NativeSong_setLocked, SONGS, "setLocked", "(" C(NativeSong) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, NativeSong_isLocked, SONGS, "isLocked", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(NativeSong_setEnabled, SONGS, "setEnabled", "(" C(NativeSong) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, NativeSong_isEnabled, SONGS, "isEnabled", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(NativeSong_setRating, SONGS, "setRating", "(" C(NativeSong) "JI)V", (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(I, NativeSong_getRating, SONGS, "getRating", "(" C(NativeSong) "J)I", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeSong_hasData, SONGS, "hasData", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeSong_hasPrint, SONGS, "hasPrint", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(L, NativeSong_getField, SONGS, "getField", "(" C(NativeSong) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(I, NativeSong_getBitrate, SONGS, "getBitrate", "(" C(NativeSong) "J)I", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeSong_hasImage, SONGS, "hasImage", "(" C(NativeSong) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(NativeSong_setImage, SONGS, "setImage", "(" C(NativeSong) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, ServerImplementation_isActive, SERVICES, "isActive", "(" C(ServerImplementation) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(ServerImplementation_setActive, SERVICES, "setActive", "(" C(ServerImplementation) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, TagWriter_setName, TAGS, "setName", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setArtist, TAGS, "setArtist", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setAlbum, TAGS, "setAlbum", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setGenre, TAGS, "setGenre", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setTrack, TAGS, "setTrack", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setYear, TAGS, "setYear", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setComments, TAGS, "setComments", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setLyrics, TAGS, "setLyrics", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setComposer, TAGS, "setComposer", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setLyricist, TAGS, "setLyricist", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setOrchestra, TAGS, "setOrchestra", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setConductor, TAGS, "setConductor", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_setPublisher, TAGS, "setPublisher", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWD(Z, TagWriter_saveChanges, TAGS, "saveChanges", "(" C(TagWriter) "JIZ)Z", (E, jobject t, jlong p0, jint p1, jboolean p2), t, p0, p1, p2)
FWD(L, TagWriter_getName, TAGS, "getName", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getArtist, TAGS, "getArtist", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getAlbum, TAGS, "getAlbum", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getGenre, TAGS, "getGenre", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getTrackString, TAGS, "getTrackString", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getYearString, TAGS, "getYearString", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getComments, TAGS, "getComments", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getLyrics, TAGS, "getLyrics", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getComposer, TAGS, "getComposer", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getLyricist, TAGS, "getLyricist", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getOrchestra, TAGS, "getOrchestra", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getConductor, TAGS, "getConductor", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(L, TagWriter_getPublisher, TAGS, "getPublisher", "(" C(TagWriter) "JI)" STR, (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(Z, TagWriter_setAnalysis__JIJ, TAGS, "setAnalysis", "(" C(TagWriter) "JIJ)Z", (E, jobject t, jlong p0, jint p1, jlong p2), t, p0, p1, p2)
FWD(Z, TagWriter_setAnalysis__JI_3BI, TAGS, "setAnalysis", "(" C(TagWriter) "JI[BI)Z", (E, jobject t, jlong p0, jint p1, jobject p2, jint p3), t, p0, p1, p2, p3)
FWD(Z, TagWriter_setFingerprint__JIJ, TAGS, "setFingerprint", "(" C(TagWriter) "JIJ)Z", (E, jobject t, jlong p0, jint p1, jlong p2), t, p0, p1, p2)
FWD(Z, TagWriter_setFingerprint__JI_3BI, TAGS, "setFingerprint", "(" C(TagWriter) "JI[BI)Z", (E, jobject t, jlong p0, jint p1, jobject p2, jint p3), t, p0, p1, p2, p3)
FWD(L, TagWriter_getImage, TAGS, "getImage", "(" C(TagWriter) "JI)[B", (E, jobject t, jlong p0, jint p1), t, p0, p1)
FWD(Z, TagWriter_setImage, TAGS, "setImage", "(" C(TagWriter) "JI" STR ")Z", (E, jobject t, jlong p0, jint p1, jobject p2), t, p0, p1, p2)
FWDV(UserPlaylist_setDirty, PLAYLISTS, "setDirty", "(" C(UserPlaylist) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, UserPlaylist_isDirty, PLAYLISTS, "isDirty", "(" C(UserPlaylist) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(UserPlaylist_setName, PLAYLISTS, "setName", "(" C(UserPlaylist) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, UserPlaylist_getName, PLAYLISTS, "getName", "(" C(UserPlaylist) "J)" STR, (E, jobject t, jlong p0), t, p0)
FWDV(UserPlaylist_add__JLjava_lang_String_2, PLAYLISTS, "add", "(" C(UserPlaylist) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWDV(UserPlaylist_add__JJ, PLAYLISTS, "add", "(" C(UserPlaylist) "JJ)V", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWDV(UserPlaylist_removeSong, PLAYLISTS, "removeSong", "(" C(UserPlaylist) "JJ)V", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWDV(UserPlaylist_removePointer, PLAYLISTS, "removePointer", "(" C(UserPlaylist) "JJ)V", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWDV(UserPlaylist_clear, PLAYLISTS, "clear", "(" C(UserPlaylist) "J)V", (E, jobject t, jlong p0), t, p0)
FWD(L, UserPlaylist_getSongs, PLAYLISTS, "getSongs", "(" C(UserPlaylist) "JJ)" VEC, (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWD(Z, UserPlaylist_contains, PLAYLISTS, "contains", "(" C(UserPlaylist) "JJ)Z", (E, jobject t, jlong p0, jlong p1), t, p0, p1)
FWDV(UserPlaylist_update, PLAYLISTS, "update", "(" C(UserPlaylist) "J" VEC ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWDV(UserPlaylist_unload, PLAYLISTS, "unload", "(" C(UserPlaylist) "J)V", (E, jobject t, jlong p0), t, p0)
FWD(Z, UserPlaylist_isLoaded, PLAYLISTS, "isLoaded", "(" C(UserPlaylist) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(UserPlaylist_setLoaded, PLAYLISTS, "setLoaded", "(" C(UserPlaylist) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, UserPlaylist_isRelative, PLAYLISTS, "isRelative", "(" C(UserPlaylist) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(UserPlaylist_setRelative, PLAYLISTS, "setRelative", "(" C(UserPlaylist) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWD(Z, UserPlaylist_isExtended, PLAYLISTS, "isExtended", "(" C(UserPlaylist) "J)Z", (E, jobject t, jlong p0), t, p0)
FWDV(UserPlaylist_setExtended, PLAYLISTS, "setExtended", "(" C(UserPlaylist) "JZ)V", (E, jobject t, jlong p0, jboolean p1), t, p0, p1)
FWDV(NativeArtist_setName, GROUPS, "setName", "(" C(NativeArtist) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(Z, NativeArtist_hasProfile, MIXES, "hasProfile", "(" C(NativeArtist) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(L, NativeArtist_getProfile, MIXES, "getProfile", "(" C(NativeArtist) "J)" C(Profile), (E, jobject t, jlong p0), t, p0)
FWDV(NativeAlbum_setName, GROUPS, "setName", "(" C(NativeAlbum) "J" STR ")V", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(L, NativeAlbum_artist, GROUPS, "artist", "(" C(NativeAlbum) "J)" C(Artist), (E, jobject t, jlong p0), t, p0)
FWD(I, NativeAlbum_getYear, GROUPS, "getYear", "(" C(NativeAlbum) "J)I", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeAlbum_contains, GROUPS, "contains", "(" C(NativeAlbum) "J" C(GenreInfo) ")Z", (E, jobject t, jlong p0, jobject p1), t, p0, p1)
FWD(Z, NativeAlbum_containsMultipleGenres, GROUPS, "containsMultipleGenres", "(" C(NativeAlbum) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeAlbum_containsMultipleArtists, GROUPS, "containsMultipleArtists", "(" C(NativeAlbum) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(L, NativeAlbum_getProfile, MIXES, "getProfile", "(" C(NativeAlbum) "J)" C(Profile), (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeAlbum_isFiltered, GROUPS, "isFiltered", "(" C(NativeAlbum) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeAlbum_hasProfile, MIXES, "hasProfile", "(" C(NativeAlbum) "J)Z", (E, jobject t, jlong p0), t, p0)
FWD(Z, NativeDDE_doIssueCommand, CORE, "doIssueCommand", "(" STR STR STR ")Z", (E, jclass k, jobject p0, jobject p1, jobject p2), p0, p1, p2)
