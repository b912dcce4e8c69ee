/*
 * Base activity for asking for one runtime permission at a time and reporting the result through
 * two abstract callbacks. checkPermission stores the permission and a caller tag. If the
 * permission is already held it calls onPermissionGranted at once; otherwise it shows an
 * explanation dialog first when the system advises a rationale, or it requests straight away.
 * onRequestPermissionsResult then passes the stored permission and tag to the matching callback. A
 * second checkPermission before the first result arrives overwrites the stored values.
 */
package com.ralmeria;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralmeria.utils.OkAlertDialog;

public abstract class PermissionsActivity extends AppCompatActivity {

    /**
     * Fixed request code that identifies results for this class's requests.
     */
    private final int REQ_CODE_PERMISSION = 999;
    private String permission = "permission";
    private Object tag;

    public abstract void onPermissionGranted(String permission, Object tag);

    public abstract void onPermissionDenied(String permission, Object tag);

    public void checkPermission(String permission, int messageId, Object tag) {
        this.permission = permission;
        this.tag = tag;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                OkAlertDialog.show(PermissionsActivity.this,
                        getString(messageId == R.string.RalmeRia_needs_location_permission ? R.string.Location_Title : R.string.Permission_Title), getString(messageId), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the field, so the request uses the permission from the
                                // latest checkPermission call.
                                ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{PermissionsActivity.this.permission}, REQ_CODE_PERMISSION);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{permission}, REQ_CODE_PERMISSION);
            }
        } else {
            onPermissionGranted(permission, tag);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQ_CODE_PERMISSION: {
                // An empty result array counts as a denial, as does any result other than granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permission, tag);
                } else {
                    onPermissionDenied(permission, tag);
                }
                break;
            }
        }
    }

    /**
     * Checks the current state only, with no request and no callbacks.
     */
    public boolean isPermissionGranted(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }
}
