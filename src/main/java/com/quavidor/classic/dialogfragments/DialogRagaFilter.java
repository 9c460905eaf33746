/*
 * Shows a searchable list of ragas in a dialog, where rows can be checked, and reports the checked
 * ones to a listener. The list comes from the fragment arguments under ragafilter_list and the
 * saved selection from ClassicUtil under selected_ragas; both go into ClassicRagasListAdapter,
 * which owns the checked set. Typing filters the adapter, and each checkbox change calls
 * onFilterCheckClick to show or hide the clear-all button. The done button passes the adapter's
 * selection to the listener and dismisses. onCreateDialog runs before onCreateView and settles
 * which listener is used.
 */
package com.quavidor.classic.dialogfragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.quavidor.classic.R;
import com.quavidor.classic.interfaces.IDialogData;
import com.quavidor.classic.ui.arstist.ClassicRagasListAdapter;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;

public class DialogRagaFilter extends DialogFragment implements ClassicRagasListAdapter.IOnFilterCheckClick {
    private ClassicRagasListAdapter ragasListAdapter;
ListView filterRagaList ;
private ArrayList<String> ragasList ;
private EditText filterText;
private Button doneButton;
private IDialogData selectedRagaListener;
private ArrayList<String> selectedRagasList;
    private Button clearAll;

    /**
     * Receives the checked ragas when done is pressed; a listener must exist by then, either set
     * here or taken from the target fragment.
     */
    public void setSelectedRagaListener(IDialogData selectedRagaListener) {
        this.selectedRagaListener = selectedRagaListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty full-size root gives the window a content view until the fragment installs the
        // view returned by onCreateView.
        RelativeLayout mRoot = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRoot.setLayoutParams(params);

        Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(mRoot);
        // A transparent window background lets the inflated layout's own shape and margins show
        // instead of the default dialog frame.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the keyboard hidden when the dialog opens and stops the window from resizing when
        // the keyboard appears, so the list does not move while the search field is being typed
        // in.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Touches outside the window do not dismiss it; the close and done buttons do.
        dlg.setCanceledOnTouchOutside(false);
        // The target fragment must implement IDialogData. This runs after setSelectedRagaListener,
        // so a target fragment, when set, replaces any listener set there.
        if (getTargetFragment() != null)
            selectedRagaListener =  (IDialogData) getTargetFragment();
        Log.d("RAGA", "LIstener"+selectedRagaListener);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialogfragment_filterby,container);
        selectedRagasList = new ArrayList<String>();
        // A missing key yields null, in which case no adapter is set on the ListView below.
        ragasList = (ArrayList<String>) getArguments().get("ragafilter_list");
        filterRagaList = (ListView)  rootView.findViewById(R.id.list_ragafilter);
        filterText = (EditText)  rootView.findViewById(R.id.edittext_ragas_search);
        doneButton = (Button) rootView.findViewById(R.id.btn_filter_done);
        clearAll = (Button) rootView.findViewById(R.id.clear_all);
        // Hidden until it is known that some ragas are already selected.
        clearAll.setVisibility(View.GONE);

        ImageView closeBtn = (ImageView) rootView.findViewById(R.id.dlg_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Reads the saved selection; a non-empty result makes clear-all visible and is handed to
        // the adapter.
        ArrayList<String> ragas = ClassicUtil.getSelectedRagas(getActivity(), "selected_ragas");
        Log.d("PREF", "selectedRagas"+ragas);

        ragasListAdapter   = new ClassicRagasListAdapter(getActivity(), ragasList,true, ragas);
         // Registers this fragment so onFilterCheckClick runs when a row's check changes.
         ragasListAdapter.setClickListener(this);
         if (ragas != null && ragas.size()>0)
         {
             clearAll.setVisibility(View.VISIBLE);
         }
        Log.d("RAGA", String.valueOf(ragasList));
        if (ragasList!= null)
            filterRagaList.setAdapter(ragasListAdapter);

        filterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("RAGA", s.toString());
                // Filters on every keystroke through the adapter's Filter, which works
                // asynchronously and then publishes the narrowed list to the ListView.
                ragasListAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection inside the adapter; this handler does not change the
                // button's own visibility.
                ragasListAdapter.clearSelectedRagaasList();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the adapter's current selection, which may be empty, to the listener
                // before dismissing, so the listener gets it while the dialog still exists.
                ArrayList<String> selectedRagaasList = ragasListAdapter.getSelectedRagaasList();
                Log.d("RAGA", "On Done Clicked" + ragasListAdapter.getSelectedRagaasList());
                selectedRagaListener.onSelectedRagas(selectedRagaasList);
                getDialog().dismiss();
            }
        });
        Log.d("RAGA", "CREATE VIEW");
        return rootView;
    }

    @Override
    public void onFilterCheckClick(boolean flag) {
        // Recomputes from the adapter's list and ignores the flag argument, so clear-all is shown
        // exactly when at least one raga is selected.
        if (ragasListAdapter.getSelectedRagaasList().size()>0)
        {
            clearAll.setVisibility(View.VISIBLE);
        }
        else
        {
            clearAll.setVisibility(View.GONE);
        }
    }
}
