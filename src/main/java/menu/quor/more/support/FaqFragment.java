/*
 * Shows one FAQ entry. newInstance stores the FAQ id in the arguments bundle, and onCreateView
 * reads it back, fetches the entry from DataStore, puts its question and answer into two text
 * views, and then themes the inflated layout. The host context must implement FaqFragmentListener;
 * onAttach checks this and onDetach clears the reference.
 */
package menu.quor.more.support;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import garteto.AppLog;
import garteto.DataStore;
import garteto.Faq;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;

public class FaqFragment extends Fragment {
	
	public interface FaqFragmentListener {
	}
	
	/**
	 * The id is kept in the arguments bundle under "faq_faqid", so the system restores it when it
	 * recreates the fragment; onCreateView reads the same key.
	 */
	public static FaqFragment newInstance(long faqID) {
		FaqFragment fragment = new FaqFragment();
		
		Bundle args = new Bundle();
		args.putLong("faq_faqid", faqID);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public FaqFragmentListener listener;
	public long faqID = 0;
	public Faq faq;
	public TextView questionView, answerView;
	
	public FaqFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		listener = null;
	}
	
	//region Fragment Lifecycle
	@Override
	public void onPause() {
		super.onPause();
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		
	}
	//endregion
	
	//region Setup
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement the listener fails at once with a
		// RuntimeException rather than at some later use.
		if( context instanceof FaqFragmentListener ) {
			listener = (FaqFragmentListener)context;
		} else {
			throw new RuntimeException(context.toString()
			                           + " must implement OnFragmentInteractionListener"); }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( getArguments() == null ) { AppLog.logError("faq fragment - arguments null"); }
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		
		//region Setup UI References
		// Inflate the layout for this fragment
		View result = inflater.inflate(LayoutIds.fragment_faq, container, false);
		questionView = result.findViewById(ResourceIds2.question);
		answerView = result.findViewById(ResourceIds2.answer);
		//endregion
		
		faqID = getArguments().getLong("faq_faqid");
		faq = DataStore.getFaq(faqID);
		
		// If there is no entry for the id, the views keep whatever text the layout gives them and
		// an error is logged.
		if( faq != null ) {
			questionView.setText(faq.question);
			answerView.setText(faq.answer);
		}
		else { AppLog.logError("faq is null in faq frag"); }
		
		ThemeUtils.applyTheme(result);
		return result;
	}
	//endregion
}
