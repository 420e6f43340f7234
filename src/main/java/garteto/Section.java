package garteto;

import java.util.ArrayList;
import java.util.List;

// A heading of the support FAQs with the FAQs under it, as the server sends it.
public class Section {
    public int sectionid;
    public String section_name;
    public List<Faq> faqs = new ArrayList<>();
}
