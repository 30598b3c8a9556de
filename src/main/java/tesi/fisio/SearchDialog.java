/*
 * Collects search criteria for the hosting activity: the patient's address, a specialty chosen in
 * a spinner and which kinds of service are wanted. onAttach binds the host as DialogListener.
 * onCreateDialog inflates the layout, fills the spinner from populateList through MacroAdapter,
 * and wires the buttons. Choosing a spinner item copies its label into the mshow TextView, and OK
 * reads the specialty back from that view rather than from the spinner.
 */
package tesi.fisio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class creates a search dialog box to search for physiotherapists
 */
public class SearchDialog extends DialogFragment {

	DialogListener mListener;
	/**
	 * Holds the chosen specialty text, which is empty while the prompt item is selected; OK sends
	 * its content as macro.
	 */
	TextView mshow;
	TextView address;
	
	CheckBox ambulatoriale;
	CheckBox domiciliare;
	ArrayList<MacroInfo> myMacros;
	Spinner mchoice;
	String indirizzo;
	String dove;
	FragmentActivity activity;

	// holds the fragment's activity

	public interface DialogListener{
		public void onSearchDialogPositiveClick(DialogFragment dialog, String indirizzo_paziente, String macro, int attivita);
		public void onSearchDialogNegativeClick(DialogFragment dialog);
	}

	@Override
	public void  onAttach(Activity activity){
		super.onAttach(activity);

		try{
			// A host that does not implement DialogListener fails here, at attach time.
			mListener = (DialogListener) activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}

	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// Exporting the activity into a variable.
		activity = getActivity();

		dove = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.searchpopup_layout, null);				
		builder.setView(v);
		ambulatoriale = (CheckBox) v.findViewById(R.id.ambulatoriale);
		domiciliare = (CheckBox) v.findViewById(R.id.domiciliare);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
		mshow = (TextView) v.findViewById(R.id.mostramacro);
		address = (TextView) v.findViewById(R.id.address);
		// Index 0 of the list is the prompt entry, which onSpinnerItemClicked treats as no choice.
		myMacros = populateList();
		mchoice = (Spinner) v.findViewById(R.id.spinnermacro);

		MacroAdapter myAdapter = new MacroAdapter(getActivity(), android.R.layout.simple_spinner_item, myMacros);
		mchoice.setAdapter(myAdapter);
		mchoice.setMinimumWidth(500);

		mchoice.setOnItemSelectedListener(new SpinnerListener());

		// Button OK: passing the search parameters to the listener.
		Button okButton = (Button) v.findViewById(R.id.okbutton);
		okButton.setMaxHeight(10);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Select the category.
				int attivita = 3;
				if (ambulatoriale.isChecked() && domiciliare.isChecked())
					attivita = 3;
				else{
					if (ambulatoriale.isChecked())
						attivita = 1;
					else if (domiciliare.isChecked())
						attivita = 2;
				}

				// Only surrounding spaces are removed; the address is not checked here, so an
				// empty one is still sent.
				indirizzo = address.getText().toString().trim();

				String macro = mshow.getText().toString();
				// The dialog is dismissed before the callback, which receives this fragment.
				hideDialog();
				mListener.onSearchDialogPositiveClick(SearchDialog.this, indirizzo, macro, attivita);
			}
		});

		Button cancelButton = (Button) v.findViewById(R.id.cancelbutton);
		cancelButton.setMaxHeight(10);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onSearchDialogNegativeClick is never called from here.
				hideDialog();
			}
		});


		return builder.create();
	}

	class SpinnerListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// ArrayAdapter uses the position as the item id, so id and position are the same here.
			onSpinnerItemClicked(id);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}


	public void onSpinnerItemClicked(long ID){
		// Id 0 is the prompt entry, which clears the specialty so an empty macro is sent; other
		// ids copy the trimmed label.
		if (ID == 0)
			mshow.setText("");
		else
			mshow.setText(mchoice.getItemAtPosition((int)ID).toString().trim());
	}



	void hideDialog(){
		this.dismiss();
	}

	public ArrayList<MacroInfo> populateList(){
		// The order fixes the spinner positions, and the prompt must stay first for the id 0 check
		// in onSpinnerItemClicked.
		ArrayList<MacroInfo> myMacros = new ArrayList<MacroInfo>();
		myMacros.add(new MacroInfo("Esperto in fisioterapia:"));
		myMacros.add(new MacroInfo("NEUROLOGICA"));             
		myMacros.add(new MacroInfo("ORTOPEDICA"));
		myMacros.add(new MacroInfo("PEDIATRICA")); 
		myMacros.add(new MacroInfo("DISORDINI MUSCOLOSCHELETRICI"));
		myMacros.add(new MacroInfo("FLEBOLINFOLOGICA"));
		myMacros.add(new MacroInfo("CARDIOLOGICA"));
		myMacros.add(new MacroInfo("RESPIRATORIA"));
		myMacros.add(new MacroInfo("ONCOLOGICA"));
		myMacros.add(new MacroInfo("UROGINECOLOGICA")); 
		myMacros.add(new MacroInfo("SPORTIVA"));
		myMacros.add(new MacroInfo("GERIATRICA"));
		myMacros.add(new MacroInfo("REUMATOLOGICA"));
		return myMacros;
	}

	
	//custom adapter for the Spinner
	public class MacroAdapter extends ArrayAdapter<MacroInfo>{
		ArrayList<MacroInfo> data = null;
		private Activity context;

		public MacroAdapter(Activity context, int resource,
				ArrayList<MacroInfo> data) {
			super(context, resource, data);
			this.context = context;
			this.data = data;

		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// convertView is reused when given, and spinner_layout is inflated only otherwise.
			// Only the drop-down rows use this layout; the closed spinner keeps
			// simple_spinner_item, which shows toString.
			View row = convertView;
			if(row == null){
				row = context.getLayoutInflater().inflate(R.layout.spinner_layout, parent, false);
			}

			MacroInfo item = data.get(position);
			if(item != null){
				TextView mymacro = (TextView) row.findViewById(R.id.macroname);
				// A null item or a missing macroname view leaves the row as it was inflated or
				// last reused.
				if(mymacro != null)
					mymacro.setText(item.getMacro());

			}

			return row;

		}

	}


}
