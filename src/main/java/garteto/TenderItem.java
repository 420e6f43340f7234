package garteto;

// One row of the tender types list: a type of tender the campus accepts.
public class TenderItem {
    public String tenderType;

    public TenderItem(String tenderType) {
        this.tenderType = tenderType;
    }
}
