package garteto;

// A contest of the rewards store, as the server sends it (Gson, field name = JSON key): entries
// cost points_per_entry; it is complete (drawn) once it holds max_entries. my_entries are the
// user's.
public class Contest {
    public long contestid;
    public String title;
    public String description;
    public int points_per_entry;
    public int number_of_entries;
    public int max_entries;
    public int my_entries;
    public int is_complete;
}
