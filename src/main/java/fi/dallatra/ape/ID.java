/*
 * Pairs a numeric id with a "parent/id" string plus optional suffix, so ID(3, 12, "b") gives
 * FullId "3/12b".
 */
package fi.dallatra.ape;

import java.io.Serializable;
import java.util.Locale;

public class ID implements Serializable {

    public int Id;
    public String FullId;

    public ID(int parent, int id) {
        this.Id = id;
        this.FullId = String.format(Locale.getDefault(), "%d/%d", parent, id);
    }

    public ID(int parent, int id, String suffix) {
        this.Id = id;
        this.FullId = String.format(Locale.getDefault(), "%d/%d%s", parent, id, suffix);
    }

}
