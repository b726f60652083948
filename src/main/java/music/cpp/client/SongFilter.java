/*
 * Holds a named song filter as a list of conditions kept in four parallel arrays, renders it as
 * readable text, and writes and reads it in a versioned binary form. Condition i pairs a field
 * index idx1[i] and a condition index idx2[i] with one or two values v1[i] and v2[i], and all
 * decides whether conditions join with and or with or. equals and hashCode rest only on the id,
 * not on the conditions.
 */
package music.cpp.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SongFilter {

    static final int
    ADD_FILTER = 0,
    PROCESS_FILTER = 1,
    MIX_FILTER = 2;
    
    /**
     * Written first by writeExternal; readFrom accepts this version and each lower one down to 1.
     */
    static final int VERSION = 4;
    
    /**
     * Localized connector words, looked up once when the class loads.
     */
    static final String iWhere =  MusicClient.STRINGS.get("IDSTR_WHERE");
    static final String iAnd =  MusicClient.STRINGS.get("IDSTR_AND");
    static final String iOr =  MusicClient.STRINGS.get("IDSTR_OR");
    static final String iFTo =  MusicClient.STRINGS.get("IDSTR_F_TO");
    
    String name;
    /**
     * Loop bound for every per-condition loop, so each of the four arrays needs at least this many
     * entries.
     */
    int nConditions; 
    int[] idx1;
    int[] idx2;
    String[] v1;
    String[] v2;
    boolean all;
    
    /**
     * negate is stored only from version 4 and _showOnMix from version 3, so readFrom keeps these
     * defaults for older streams.
     */
    boolean negate = false;
    boolean _showOnMix = true; 

    private long id;
    
    public SongFilter(String name, int nConditions, int[] idx1, int[] idx2, String[] v1, String[] v2, boolean all, long id) {
        this.name = name;
        this.nConditions = nConditions;
        this.idx1 = idx1;
        this.idx2 = idx2;
        this.v1 = v1;
        this.v2 = v2;
        this.all = all;
        this.id = id;
    }
    
    /**
     * Replaces all conditions at once and keeps the name, id and both flags.
     */
    public void setData(int nConditions, int[] idx1, int[] idx2, String[] v1, String[] v2, boolean all) {
        this.nConditions = nConditions;
        this.idx1 = idx1;
        this.idx2 = idx2;
        this.v1 = v1;
        this.v2 = v2;
        this.all = all;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public String toString() {
        return name;
    }
    
    public long getID() {
        return id;
    }
    
    /**
     * Filters with matching ids are equal whatever their conditions, and hashCode truncates the
     * same id, so equal filters hash alike; after reset any two filters share id 0.
     */
    public boolean equals(Object o) {
    
        if (!(o instanceof SongFilter)) { 
            return false;
        }       
        return id == ((SongFilter)o).id;
    }

    public int hashCode() {
        return (int)id;
    }
    
    public void reset() {
        id = 0;
    }
    
    public String getDescription() {
    
        StringBuffer sb = new StringBuffer();
        if (nConditions == 0) {
            
            return sb.toString();
        }
    
        // Example: two conditions with all false give <field1> <condition> "x", then the localized
        // or, then <field2> and its condition.
        for (int i = 0 ; i < nConditions; i++) {
            if (i > 0) {
                sb.append(" ");
                if (all) {
                    sb.append(iAnd);
                } else {
                    sb.append(iOr);
                }
                sb.append(" ");
            }
            String fieldName;
            int field = idx1[i];
            // A negative field index gives an empty field name, and its type of -1 falls to the
            // default branch, so no condition text follows.
            if (field >= 0) {
                fieldName =  MusicClient.fields[field].toLowerCase();
            } else {
                fieldName = "";
            }
            sb.append(fieldName + " ");
            
            int condition = idx2[i];
            int fType = field < 0 ? -1 : ConditionPanel.fieldTypes[field];
            // field types: 0 string, 1 number, 2 date, 3 filter, 4 boolean
            switch (fType) {
                case 0:
                    sb.append(ConditionPanel.stringTypeConditions[condition] 
                        + " \"" + v1[i] + "\"");
                    break;
                case 1:
                    // v1 must hold a decimal integer here or parseInt throws
                    // NumberFormatException; the number is reformatted with StringUtil.l2ac.
                    String s = StringUtil.l2ac(Integer.parseInt(v1[i]));
                    sb.append(ConditionPanel.numberTypeConditions[condition] 
                        + " " + s);
                    // Only number condition 4 adds v2 as the end of a range, as date condition 6
                    // does below.
                    if (condition == 4) {
                        sb.append(" " + iFTo + " " + v2[i]);

                    }
                    if (ConditionPanel.fieldUnits[field].length() > 0) {
                        sb.append(" " + ConditionPanel.fieldUnits[field]);
                    }   
                    break;
                case 2:
                    sb.append(ConditionPanel.dateTypeConditions[condition] 
                        + " " + v1[i]);
                    if (condition == 6) {
                        sb.append(" " + iFTo + " " + v2[i]);
                    }                       
                    break;
                case 3:
                    sb.append(ConditionPanel.filterTypeConditions[condition] 
                        + " " + v1[i]);
                    break;
                case 4:
                    sb.append(ConditionPanel.boolTypeConditions[condition]);                    
                    break;
                default:
                    break;
            }   
        }
        
        return sb.toString();
    }
    
    public void writeExternal(DataOutput out) throws IOException {
        // The field order here must match what readFrom expects for version 4: flags, name, join
        // mode, count, then four entries per condition.
        out.writeByte(VERSION);
        out.writeBoolean(negate);
        out.writeBoolean(_showOnMix);
        out.writeUTF(name);
        out.writeBoolean(all);
        out.writeInt(nConditions);
        for (int i = 0; i < nConditions; i++) {
            out.writeInt(idx1[i]);
            out.writeInt(idx2[i]);
            out.writeUTF(v1[i]);
            out.writeUTF(v2[i]);
        }
    }
    
    public static SongFilter readFrom(DataInput in) throws IOException {
    
        SongFilter result = new SongFilter();
        byte version = in.readByte();
        // Cases fall through: version 4 reads negate, _showOnMix and name; version 3 starts at
        // _showOnMix; version 2 reads only the name; version 1 reads none of them. Any other byte
        // throws UnsupportedVersion.
        switch (version) {
            case 4:
                result.negate = in.readBoolean();
            case 3:
                result._showOnMix = in.readBoolean();
            case 2:
                result.name = in.readUTF();
            case 1:
                break;
            default:
                throw new UnsupportedVersion(version);
        }
        
        // A negative count read here makes the array allocations below throw
        // NegativeArraySizeException.
        result.all = in.readBoolean();
        result.nConditions = in.readInt();
        result.idx1 = new int[result.nConditions];
        result.idx2 = new int[result.nConditions];
        result.v1 = new String[result.nConditions];
        result.v2 = new String[result.nConditions];
        
        for (int i = 0; i < result.nConditions; i++) {
            result.idx1[i] = in.readInt();
            result.idx2[i] = in.readInt();
            result.v1[i] = in.readUTF();
            result.v2[i] = in.readUTF();
        }
        
        return result;
    }
    
    /**
     * Called only by readFrom, so the id stays 0, and for version 1 the name stays null.
     */
    private SongFilter() { }
}
