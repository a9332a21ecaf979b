/*
 * Holds how many people rated and their summed rating; the empty constructor leaves both zero.
 */
package rfh.sa.yoviajo.model;

public class Rating {
    public int peopleCount;
    public int totalRating;


    public Rating(int peopleCount, int totalRating) {
        this.peopleCount = peopleCount;
        this.totalRating = totalRating;
    }

    public Rating() {
    }
}
