/*
 * Empty subclass of the AndroidX Fragment that adds no members or behavior.
 */
package garteto;

public class BaseFragment extends androidx.fragment.app.Fragment {}
