package garteto;

// One row of the points breakdown: where the points come from and how many.
public class PointsItem {
    public String label;
    public int points;
    public boolean isTotal;

    public PointsItem(String label, int points, boolean isTotal) {
        this.label = label;
        this.points = points;
        this.isTotal = isTotal;
    }
}
