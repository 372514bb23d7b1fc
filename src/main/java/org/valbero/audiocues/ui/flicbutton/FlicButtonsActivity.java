/*
 * Lists the Flic 2 buttons known to Flic2Manager in a RecyclerView and lets the user scan for and
 * pair new buttons, connect, disconnect or forget them, and edit their click and hold actions
 * through FlicDialog. scanNewButton and onRequestPermissionsResult work as a pair: a missing
 * permission triggers a request with code 1, and a grant calls scanNewButton again. The adapter
 * registers one listener per button, which recolours that button's row indicator as its connection
 * and press state changes. onDestroy removes those listeners and stops any scan.
 */
package org.valbero.audiocues.ui.flicbutton;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2ButtonListener;
import io.flic.flic2libandroid.Flic2Manager;
import io.flic.flic2libandroid.Flic2ScanCallback;

import java.util.ArrayList;
import java.util.Objects;

import org.valbero.audiocues.QzApplication;
import org.valbero.audiocues.R;
import org.valbero.audiocues.database.QzDataSource;
import org.valbero.audiocues.databinding.ActivityFlicBinding;
import org.valbero.audiocues.dialogs.FlicDialog;
import org.valbero.audiocues.model.FlicAction;
import org.valbero.audiocues.util.FlicHelper;
import org.valbero.audiocues.util.PreferencesHelper;
import org.valbero.audiocues.util.ScreenHelper;
import org.valbero.audiocues.util.UIHelper;

/**
 * The screen to let the user modify bindings for flic buttons.
 */
public class FlicButtonsActivity extends AppCompatActivity implements FlicDialog.FlicDialogListener {
    /**
     * Reads and writes each button's click action, hold action and name, keyed by the button's
     * Bluetooth address.
     */
    private FlicHelper flicHelper;
    private PreferencesHelper prefsHelper;
    /**
     * Makes scanNewButton a toggle between starting and cancelling. The scan callback's onComplete
     * also clears it.
     */
    private boolean isScanning = false;

    /**
     * Created when the field is initialised, so onDestroy can always reach it.
     */
    private final FlicRecyclerViewAdapter flicRecyclerViewAdapter = new FlicRecyclerViewAdapter();

    private ActivityFlicBinding binding = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        binding = ActivityFlicBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ScreenHelper.configureWindowInsets(binding.coordinatorLayout);

        prefsHelper = PreferencesHelper.getInstance(getApplicationContext());

        flicHelper = new FlicHelper(getApplicationContext());
        binding.scanNewButton.setOnClickListener(this::scanNewButton);
        setSupportActionBar(binding.toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.flicsView);

        // Changing the rows does not resize the list itself, so RecyclerView can skip relayout of
        // its own bounds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(flicRecyclerViewAdapter);
        Flic2Manager manager = Flic2Manager.getInstance();

        // Seeds the list with the buttons that are already paired. Each addButton call also
        // attaches a state listener to that button.
        for (Flic2Button button: manager.getButtons()) {
            flicRecyclerViewAdapter.addButton(button);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches every per-button listener, so the buttons stop calling back into this
        // activity's views after it is gone.
        flicRecyclerViewAdapter.onDestroy();
        // Called whether or not a scan is running, so a scan left running at exit is cancelled.
        Flic2Manager.getInstance().stopScan();
    }

    /**
     * Handles edit buttons for the flics.  Displays a dialog to change events associated with the button.
     *
     * @param position position of the button selected
     */
    public void onEditButtonClick(int position) {
        try {
            // The adapter position is used as an index into the manager's button list. Any failure
            // here, such as an index out of range, is caught below and shown as a generic error.
            Flic2Button button = Flic2Manager.getInstance().getButtons().get(position);
            String buttonAddress = button.getBdAddr();
            // The dialog receives the current action strings so it can preselect them. It also
            // receives the position, which it hands back in onFlicDialogOK.
            FlicDialog dialog = FlicDialog.newInstance(position, buttonAddress, button.getName(),
                    flicHelper.getClickAction(buttonAddress).getActionString(),
                    flicHelper.getHoldAction(buttonAddress).getActionString());
            dialog.show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            UIHelper.displayUserMessage(binding.coordinatorLayout, R.string.an_error_occurred);
        }
    }

    @Override
    public void onFlicDialogOK(int position, String buttonAddress, String buttonName,
                               FlicAction clickAction, FlicAction holdAction) {
        // Stores both actions and the name under the button's address. The row is then rebound so
        // its action labels are reread from flicHelper.
        flicHelper.setClickAction(buttonAddress, clickAction.getActionString());
        flicHelper.setHoldAction(buttonAddress,holdAction.getActionString());
        flicHelper.setButtonName(buttonAddress, buttonName);
        flicRecyclerViewAdapter.notifyItemChanged(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request code that scanNewButton uses for both permission sets.
        if (requestCode == 1) {
            // This repeats the version test in scanNewButton, so grantResults is read as the same
            // permissions in the same order as requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && this.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
                // Bluetooth scan and connect permissions
                if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Retries the scan. isScanning is still false at this point, so the call
                    // starts a scan rather than cancelling one.
                    scanNewButton(findViewById(R.id.scanNewButton));
                } else {
                    Toast.makeText(getApplicationContext(), "Scanning needs permissions for finding nearby devices, which you have rejected",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Location permission on older devices
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanNewButton(findViewById(R.id.scanNewButton));
                } else {
                    Toast.makeText(getApplicationContext(), "Scanning needs Location permission, which you have rejected",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenHelper.configureImmersiveDisplay(this, prefsHelper.getImmersiveDisplay());
    }

    /**
     * The first call starts a scan and the next call cancels it. When permissions are missing, the
     * method requests them and returns without scanning. The permission result then calls it
     * again.
     */
    public void scanNewButton(View view) {
        if (isScanning) {
            Flic2Manager.getInstance().stopScan();
            isScanning = false;
            binding.scanNewButton.setText(R.string.scan_new_button);
            binding.scanWizardStatus.setText("");
            return;
        }
        // The Bluetooth runtime permissions apply only when both the device and the app's target
        // SDK are at S or above. Otherwise location permission is what scanning needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && this.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
            // require explicit permissions for Bluetooth devices on modern Android versions
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
                return;
            }
        } else {
            // On older versions scanning requires Location permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return;
            }
        }

        // The button label, the status text and the flag are set before the scan starts, so a
        // second tap cancels the scan instead of starting another.
        binding.scanNewButton.setText(R.string.cancel_scan);
        binding.scanWizardStatus.setText(R.string.press_and_hold_down_your_flic2_button_until_it_connects);
        isScanning = true;
        Flic2Manager.getInstance().startScan(new Flic2ScanCallback() {
            @Override
            public void onAskToAcceptPairRequest() {
                binding.scanWizardStatus.setText(R.string.please_press_pair_connect_in_the_system_dialog);
            }

            @Override
            public void onComplete(int result, int error, Flic2Button button) {
                // Resets the toggle on every outcome, whether the scan succeeded or failed.
                isScanning = false;
                binding.scanNewButton.setText(R.string.scan_new_button);

                // 0 means the scan wizard succeeded
                if (result == 0) {
                    binding.scanWizardStatus.setText(R.string.scan_wizard_success);
                    ((QzApplication)FlicButtonsActivity.this.getApplication()).listenToButton(button);
                    flicRecyclerViewAdapter.addButton(button);
                } else {
                    // The failure message is built from the result code, not the error argument.
                    binding.scanWizardStatus.setText(getString(R.string.scan_wizard_failed_with_code,
                            Flic2Manager.errorCodeToString(result)));
                }
            }

            @Override
            public void onConnected() {
                binding.scanWizardStatus.setText(R.string.connected_now_pairing);
            }

            @Override
            public void onDiscovered(String bdAddr) {
                binding.scanWizardStatus.setText(R.string.found_flic2_now_connecting);
            }

            @Override
            public void onDiscoveredAlreadyPairedButton(Flic2Button flic2Button) {
                binding.scanWizardStatus.setText(R.string.found_an_already_paired_button_try_another_button);
            }
        }
        );
    }

    /**
     * Keeps one ButtonData per listed button, in list position order. Each entry links the button,
     * its listener and the view holder last bound to it.
     */
    class FlicRecyclerViewAdapter extends RecyclerView.Adapter<FlicRecyclerViewAdapter.FlicViewHolder> {

        class ButtonData {
            Flic2Button button;
            Flic2ButtonListener listener;
            FlicViewHolder holder;
            /**
             * The last press state reported by the button. It matters only for the colour when the
             * connection state is 3.
             */
            boolean isDown;

            public ButtonData(Flic2Button button) {
                this.button = button;
            }

            /**
             * Maps the button's connection state to an opaque ARGB colour: 1 gives red, 2 gives
             * yellow, and 3 gives blue while pressed or green otherwise. Any other state gives
             * black.
             */
            int getShapeColor() {
                switch (button.getConnectionState()) {
                    case 1:
                        return 0xffff0000;
                    case 2:
                        return 0xffffff00;
                    case 3:
                        if (isDown) {
                            return 0xff0000ff;
                        } else {
                            return 0xff00ff00;
                        }
                    default:
                        return 0xff000000;
                }
            }
        }


        class FlicViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout linearLayout;
            public LinearLayout circle;
            public Button connectBtn;
            public Button removeBtn;
            public Button editBtn;
            public TextView buttonAddressTxt;
            public TextView onClickText;
            public TextView onHoldText;
            public TextView buttonNameTxt;
            /**
             * The entry this holder currently shows. getHolder compares it with the entry to
             * detect a holder that has been recycled to another row.
             */
            ButtonData buttonData;

            public FlicViewHolder(LinearLayout linearLayout) {
                super(linearLayout);
                this.linearLayout = linearLayout;
                connectBtn = linearLayout.findViewById(R.id.button_connect);
                removeBtn = linearLayout.findViewById(R.id.button_remove);
                editBtn = linearLayout.findViewById(R.id.button_edit);
                circle = linearLayout.findViewById(R.id.circle);
                buttonAddressTxt = linearLayout.findViewById(R.id.buttonAddress);
                buttonNameTxt = linearLayout.findViewById(R.id.buttonName);
                onClickText = linearLayout.findViewById(R.id.onClickAction);
                onHoldText = linearLayout.findViewById(R.id.onHoldAction);
            }
        }

        ArrayList<ButtonData> dataSet = new ArrayList<>();

        public void addButton(Flic2Button button) {
            ButtonData buttonData = new ButtonData(button);
            // The anonymous listener closes over this ButtonData, so its callbacks always act on
            // the entry for this button.
            buttonData.listener = new Flic2ButtonListener() {
                private void updateColor() {
                    FlicViewHolder holder = getHolder();

                    if (holder != null) {
                        holder.circle.getBackground()
                                .setColorFilter(new PorterDuffColorFilter(holder.buttonData.getShapeColor(),
                                        PorterDuff.Mode.SRC_ATOP));
                    }
                }

                FlicViewHolder getHolder() {
                    // Recycling can rebind a holder to another button while this entry still
                    // points at it. The identity check then returns null, so one button's events
                    // never recolour another button's row.
                    if (buttonData.holder != null && buttonData.holder.buttonData == buttonData) {
                        return buttonData.holder;
                    }
                    return null;
                }

                @Override
                public void onButtonUpOrDown(Flic2Button button, boolean wasQueued, boolean lastQueued,
                                             long timestamp, boolean isUp, boolean isDown) {
                    // Stored before recolouring, so getShapeColor chooses between blue and green
                    // from the new press state.
                    buttonData.isDown = isDown;
                    updateColor();
                }

                @Override
                public void onConnect(Flic2Button button) {
                    updateColor();
                }

                @Override
                public void onDisconnect(Flic2Button button) {
                    updateColor();
                }

                @Override
                public void onReady(Flic2Button button, long timestamp) {
                    updateColor();
                }

                @Override
                public void onUnpaired(Flic2Button button) {
                    // Finds the entry by reference identity with the button. If the button is not
                    // in the list, nothing changes.
                    int position = -1;
                    for (int i = 0; i < dataSet.size(); i++) {
                        if (dataSet.get(i).button == button) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {
                        dataSet.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            };

            // The listener is attached before the entry is appended. The insertion is then
            // announced at the new last index, so the view shows the row.
            button.addListener(buttonData.listener);
            dataSet.add(buttonData);
            notifyItemInserted(dataSet.size() - 1);
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(FlicViewHolder holder, int position) {
            ButtonData buttonData = dataSet.get(position);

            // These two assignments link the holder and the entry both ways, which is the pairing
            // that getHolder checks for.
            holder.buttonData = buttonData;
            holder.buttonData.holder = holder;

            holder.buttonAddressTxt.setText(buttonData.button.getBdAddr());
            holder.buttonNameTxt.setText(buttonData.button.getName());
            // The label depends only on whether the connection state is 0.
            holder.connectBtn.setText((buttonData.button.getConnectionState() == 0) ? "Connect" : "Disconnect");
            holder.circle.getBackground()
                    .setColorFilter(new PorterDuffColorFilter(holder.buttonData.getShapeColor(),
                            PorterDuff.Mode.SRC_ATOP));

            // The row shows the actions' display labels, not their stored action strings.
            String onClickAction = flicHelper.getClickAction(buttonData.button.getBdAddr()).getLabel();
            String onHoldAction = flicHelper.getHoldAction(buttonData.button.getBdAddr()).getLabel();

            holder.onClickText.setText(onClickAction);
            holder.onHoldText.setText(onHoldAction);

            holder.connectBtn.setOnClickListener((v) -> {
                // The current connection state is checked at click time. If connect throws
                // SecurityException, the label stays unchanged and a toast is shown instead.
                if (holder.buttonData.button.getConnectionState() == 0) {
                    try {
                        holder.buttonData.button.connect();
                        holder.connectBtn.setText(R.string.disconnect);
                    } catch (SecurityException e) {
                        Toast.makeText(holder.connectBtn.getContext(), "Bluetooth permissions have been revoked. " +
                                "Please re-enable for the app in system settings.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    holder.buttonData.button.disconnectOrAbortPendingConnection();
                    holder.connectBtn.setText(R.string.connect);
                }

                // Recolours straight away. The listener callbacks recolour again as the state
                // actually changes.
                holder.circle.getBackground()
                        .setColorFilter(new PorterDuffColorFilter(holder.buttonData.getShapeColor(),
                                PorterDuff.Mode.SRC_ATOP));
            });
            holder.removeBtn.setOnClickListener((v) -> {
                // Forgets the button and deletes its stored actions. The row is not removed here,
                // because only onUnpaired removes entries from dataSet.
                Flic2Manager.getInstance().forgetButton(holder.buttonData.button);

                // A data source is opened and closed on each click, just around the single delete.
                QzDataSource db = new QzDataSource(getApplicationContext());
                db.open();
                db.clearFlicActions(holder.buttonData.button.getBdAddr());
                db.close();
            });
            // The position is read at click time rather than captured at bind time, so it stays
            // correct after rows are inserted or removed.
            holder.editBtn.setOnClickListener((v) -> onEditButtonClick(holder.getBindingAdapterPosition()));
        }

        @Override
        public FlicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.flic_list_item, parent, false);

            return new FlicViewHolder(linearLayout);
        }

        /**
         * Called from the activity's onDestroy. It detaches each listener that addButton attached.
         */
        public void onDestroy() {
            for (ButtonData buttonData : dataSet) {
                buttonData.button.removeListener(buttonData.listener);
            }
        }
    }

}
