/*
 * Stand-in Live2D 2 runtime (see jp/telvifen/Live2D.java): the id of a base data.
 */
package jp.telvifen.id;

public class BaseDataID {
    private final String id;

    public BaseDataID(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BaseDataID && ((BaseDataID) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
