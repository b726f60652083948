package music.cpp.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** 
 * A profile of a given object
 */
public class Profile {
    /** Serialization version */
    public static final int VERSION = 1;

    /** Dimensionality of queries */
    static final int DIM = 35;

    /** Importance weights */
    public double [] importance;
    
    /** Number of samples used to generate the importance settings */
    private int samples;

    /** Unique identifier */
    private long id;
    
    /** Create an empty profile */
    public Profile(long id) {
        // A new profile has DIM zero weights and no samples.
        this(new double[DIM], 0, id);
    }

    /** Create this profile */
    public Profile(double [] importance, int samples, long id) {
        this.id =id;
        this.importance = importance;
        this.samples = samples;
    }
    
    long getID() {
        return id;
    }

    /** Equality */
    public boolean equals(Object o) {
        if (!(o instanceof Profile)) {
            return false;
        }
        // Identity is the id alone, and weights and samples are ignored.
        return id == ((Profile)o).id;
    }

    /** Hash code */
    public int hashCode() {
        // Only the low 32 bits of the id are used.
        return (int)id;
    }

    /** Clear this object */
    public void reset() {
        // Only the id is cleared, and weights and samples are kept.
        this.id = 0;
    }

    /** Read this object from input stream */
    public void readExternal(DataInput input) throws IOException {
        // The version byte is read signed, and anything but 1 throws before more input is read.
        int version = input.readByte();
        switch (version) {
        case 1:
            samples = input.readInt();
            for (int i = 0; i < DIM; ++i) {
                // Values fill the existing array, which must hold at least DIM entries. The id is
                // not part of the stream.
                importance[i] = input.readDouble();
            }
            break;
        default:
            throw new IOException();
        }
    }

    /** Write this object to output stream */
    public void writeExternal(DataOutput output) throws IOException {
        // One record is 1 + 4 + 35 * 8 = 285 bytes.
        output.writeByte(VERSION);
        output.writeInt(samples);
        for (int i = 0; i < DIM; ++i) {
            output.writeDouble(importance[i]);
        }
    }

    /**
     * This is the squared Euclidean distance over all DIM weights. With no square root, it is only
     * fit for comparing.
     */
    public double distanceSq(Profile that) {
        double sum = 0;
        for (int i = 0; i < DIM; ++i) {
            double a = this.importance[i] - that.importance[i];
            sum += a * a;
        }
        return sum;
    }

    public double[] getImportance() {
        // The live array is returned, so changes write through to this profile.
        return this.importance;
    }

    public int getSamples() {
        return this.samples;
    }
}
