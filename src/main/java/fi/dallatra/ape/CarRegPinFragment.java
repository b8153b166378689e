/*
 * A dialog with two text fields filled from the fragment arguments; OK passes the trimmed texts to
 * the listener. The values go through a Bundle in newInstance, so they survive the system
 * re-creating the fragment. The listener is a plain field, so it is not restored: after
 * re-creation it must be set again with setListener, or OK only closes the dialog.
 */
package fi.dallatra.ape;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Asks the car's registration number and key; OK hands both to the listener, which registers the
 * car with the server.
 */
public class CarRegPinFragment extends DialogFragment {
    private static final String ARG_CAR_REG = "carReg";
    private static final String ARG_CAR_PIN = "carPIN";

    private OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String carReg, String carPIN);
    }

    public static CarRegPinFragment newInstance(String carReg, String carPIN) {
        CarRegPinFragment fragment = new CarRegPinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CAR_REG, carReg);
        args.putString(ARG_CAR_PIN, carPIN);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null parent is used because the AlertDialog supplies the view's container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_car_reg_pin, null);
        final EditText reg = view.findViewById(R.id.fragCarRegPinReg);
        final EditText pin = view.findViewById(R.id.fragCarRegPinPIN);
        // Null arguments give empty fields, since setText shows null as an empty text.
        reg.setText(getArguments().getString(ARG_CAR_REG));
        pin.setText(getArguments().getString(ARG_CAR_PIN));
        return new AlertDialog.Builder(getActivity())
                .setTitle("Auton rekisteröinti")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, OK closes the dialog and nothing is passed on.
                        if (listener != null)
                            listener.onFragmentInteraction(reg.getText().toString().trim(), pin.getText().toString().trim());
                    }
                })
                .setNegativeButton("Peruuta", null)
                .create();
    }
}
