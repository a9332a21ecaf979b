/*
 * Orders ListElement items by id from highest to lowest: ids 3 and 7 sort as 7, 3, and equal ids
 * compare as 0.
 */
package rfh.sa.yoviajo.model;

import java.util.Comparator;

public class ListSorter  implements Comparator<ListElement> {
    @Override
    public int compare(ListElement lhs, ListElement rhs) {

        int tem = 0;
        if (rhs.id < lhs.id) {
            tem = -1;
        } else if (rhs.id > lhs.id) {
            tem = 1;
        } else if (lhs.id == rhs.id) {
            tem = 0;
        }
        return tem;
    }
}
