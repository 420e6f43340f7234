package garteto;

// A ledger entry as the points history shows it.
public class PointsTransaction {
    public final String description;
    public final String points;
    public final String date;

    public PointsTransaction(RawTransaction raw) {
        description = raw.description;
        points = (raw.points > 0 ? "+" : "") + raw.points;
        date = AppLog.formatDate(raw.datetime) + " at " + AppLog.formatTime(raw.datetime);
    }
}
