/*
 * Shows a summary dialog for one physiotherapist record, given as a JSON object, and offers e-mail
 * and phone-call actions. The constructor turns the record into a string in the fragment
 * arguments. onCreateDialog parses it back from there and builds the summary text, then wires the
 * two buttons. Their listeners read the mail and tel fields filled during parsing, start the
 * matching intent and dismiss the dialog.
 */
package tesi.fisio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

/*this class, extending DialogFragment creates a DialogBox which 'recap' the clicked marker,
 * giving the user the chance to do something.
 * If user clicks on 'contatta' button, a selection box will appear. User can then choose the way he wishes to
 *contact the physiotherapist;
 * pressing 'call' button, a call intent is fired, launching default application, supposedly a telephone.
 * The constructor gets a JSONObject as an argument; the content of this object will be populate the dialogbox fileds
 */

public class Contatta extends DialogFragment{

	TextView riepilogo;
	JSONObject fisio = null;
	/**
	 * These are instance fields rather than locals so the button listeners can read the values
	 * parsed in onCreateDialog; they stay empty if parsing stops before reaching them.
	 */
	String mail = "";
	String tel = "";

	//constructor grabs fisio-related data, kept in the arguments for when the dialog is re-created
	public Contatta(JSONObject j){
		super();
		fisio = j;
		Bundle dati = new Bundle();
		dati.putString("fisio", j.toString());
		setArguments(dati);
	}

	//empty constructor, for the framework to re-create the dialog
	public Contatta(){
		super();
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    View v = getActivity().getLayoutInflater().inflate(R.layout.contatta_layout, null);
        riepilogo = (TextView) v.findViewById(R.id.riepilogo);
		builder.setView(v);
		//setting style for the dialogbox
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
		String nome = "";
		String macro = "";
		String indi = "";
		String attivita = "";
		String sito = "";
		String numero = "";


		//parsing incoming JSON file
		try{
			// The record is read from the arguments, not from the constructor field, so both
			// constructors end here; if no arguments were set, the failure lands in the catch
			// below.
			fisio = new JSONObject(getArguments().getString("fisio"));
			String tmp = fisio.getString("attivita");
			// The registration line is added only for a non-empty number, and it carries its own
			// leading blank lines, so nothing is left over when it is absent.
			if (!fisio.getString("numero").equals(""))
				numero = "\n\n" + "Iscrizione Albo AIFI n. " + fisio.getString("numero");
			// Codes are tested from 3 down, so a value containing 3 wins over 2 or 1, and a value
			// with none of them is shown as received; for example "2" becomes home visits only.
			if (tmp.contains("3"))
				tmp = "Studio Professionale, Domiciliare";
			else if (tmp.contains("2"))
				tmp = "Domiciliare";
			else if (tmp.contains("1"))
				tmp = "Studio Professionale";
			nome = fisio.getString("nome") + " " + fisio.getString("cognome");
			macro = "Esperto in fisioterapia " + fisio.getString("macro");
			indi = "Indirizzo: " + fisio.getString("indirizzo") + ", " + fisio.getString("citta");
			attivita = "Attività: " + tmp;
			mail = fisio.getString("email");
			tel = fisio.getString("telefono");
			sito = fisio.getString("website");
		}catch(Exception e){

		}
			
		//filling the fields of the popup
		String Riep;
		// A missing key ends parsing early in the catch above, so later strings stay empty while
		// the dialog is still shown. The website line is added only when sito has at least 8
		// characters, which leaves out an empty value.
		if (sito.length() < 8)
			Riep = nome + numero + "\n\n" + macro + "\n\n" + indi 
				+ "\n" + attivita + "\n" + "e-mail: " + mail + "\nTel: " + tel;
		else
			Riep = nome + numero + "\n\n" + macro + "\n\n" + indi 
				+ "\n" + attivita + "\n" + "e-mail: " + mail + "\nTel: " + tel + "\nWebsite: " + sito;
			
		// The text is set before Linkify runs a few lines down, since Linkify marks web addresses
		// in the text already in the view.
		riepilogo.setText(Riep);
		riepilogo.setLines(15);

		//button contatta: adding listener for events, handling mailing event
		Button okButton = (Button) v.findViewById(R.id.contatta);
        okButton.setMaxHeight(10);
        //linkify website
        Linkify.addLinks(riepilogo, Linkify.WEB_URLS);
        
        okButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// The intent sends with the parsed address as the only recipient, through a
        		// chooser, and mail is read when the button is clicked.
        		Intent emailIntent = new Intent(Intent.ACTION_SEND);
        		emailIntent.setType("plain/text");
        		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {mail});
        		startActivity(Intent.createChooser(emailIntent, "Invia email..."));
        		hideDialog();
        	}
        });

        //button call: call firing
        Button callButton = (Button) v.findViewById(R.id.call);
        callButton.setMaxHeight(10);
        callButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// ACTION_CALL places the call straight away to the parsed number given as a tel:
        		// URI, and then the dialog is dismissed.
        		Intent intent = new Intent(Intent.ACTION_CALL);
        		intent.setData(Uri.parse("tel:"+tel));
        		startActivity(intent);
        		hideDialog();
        	}
        });
        return builder.create();
    }

	//hide the current dialog
	void hideDialog(){
		this.dismiss();
	}
}
