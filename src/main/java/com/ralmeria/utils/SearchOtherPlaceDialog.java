package com.ralmeria.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralmeria.R;

/**
 * Shows a title-less dialog from the dlg_search_other_place layout with a close button and an OK
 * button; both only dismiss it, so it carries no result back to the caller.
 */
public class SearchOtherPlaceDialog extends Dialog implements View.OnClickListener {

    private Context m_context;

    ImageButton btn_close;
    Button btn_logout;

    public SearchOtherPlaceDialog(Context context) {
        super(context);

        m_context = context;

        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_search_other_place);

        btn_close = (ImageButton) findViewById(R.id.dlg_search_other_btn_close);
        btn_close.setOnClickListener(this);

        btn_logout = (Button) findViewById(R.id.dlg_search_other_btn_ok);
        btn_logout.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_search_other_btn_ok:

                dismiss();

                break;
            case R.id.dlg_search_other_btn_close:
                dismiss();
                break;
        }

    }
}
