/*
 * Asks for a physiotherapist's name and hands it to the hosting activity, which must implement
 * DialogListener. onAttach binds the listener, and onCreateDialog inflates the layout and wires
 * the buttons. OK dismisses the dialog and passes the trimmed, lower-cased name to
 * onSearchByNameDialogPositiveClick, while Cancel only dismisses.
 */
package tesi.fisio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * This class creates a search dialog box to search for a physiotherapists by entering his/her name 
 */
public class SearchByNameDialog extends DialogFragment {
	
	public interface DialogListener{
		public void onSearchByNameDialogPositiveClick(DialogFragment dialog, String nome);
		public void onSearchByNameDialogNegativeClick(DialogFragment dialog);
	}
	
	DialogListener mListener;
	TextView name;
	
	@Override
	public void  onAttach(Activity activity){
		super.onAttach(activity);
		
		try{
			// Casting here makes a host without the interface fail as soon as the dialog is
			// attached, with the activity named in the message.
			mListener = (DialogListener) activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
		
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    View v = getActivity().getLayoutInflater().inflate(R.layout.searchpopupbyname_lyout, null);
	    name = (TextView) v.findViewById(R.id.fisioname);
		builder.setView(v);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
		
		
		Button okButton = (Button) v.findViewById(R.id.okbuttonbyname);
        okButton.setMaxHeight(10);
        okButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		hideDialog();
        		// The dialog is dismissed first, then the listener gets this fragment and the
        		// name; "  Anna " arrives as "anna".
        		mListener.onSearchByNameDialogPositiveClick(SearchByNameDialog.this, name.getText().toString().trim().toLowerCase());
        	}
        });
       
        
        Button cancelButton = (Button) v.findViewById(R.id.cancelbuttonbyname);
        cancelButton.setMaxHeight(10);
        cancelButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// onSearchByNameDialogNegativeClick is never called from here.
        		hideDialog();
        	}
        });
       
      
        return builder.create();
    }
	
	void hideDialog(){
		this.dismiss();
	}
	
}
