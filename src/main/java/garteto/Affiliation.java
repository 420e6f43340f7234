package garteto;

// One of the campus's affiliations (student, staff...) or programs, as the server sends it.
public class Affiliation {
    public int id;
    public String name;

    // What a list of them shows.
    @Override
    public String toString() {
        return name;
    }
}
