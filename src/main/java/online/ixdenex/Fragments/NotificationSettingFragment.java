/*
 * Keeps one on-screen switch in step with the stored notification preference. The switch is first
 * set from SessionManager.isNotificationSet(), and each later toggle writes the new state back
 * through setNotification.
 */
package online.ixdenex.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import online.ixdenex.Helper.SessionManager;
import online.ixdenex.R;

public class NotificationSettingFragment extends Fragment {
    private Switch notification_switch;
   private SessionManager sessionManager;
   private Boolean notificationFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notification_setting, container, false);
        notification_switch=rootView.findViewById(R.id.notification_switch);

        // Built from the hosting activity here, so it can only be read once the fragment is
        // attached.
        sessionManager=new SessionManager(getActivity());
        if (sessionManager.isNotificationSet()){
            notification_switch.setChecked(true);
        }else {
            notification_switch.setChecked(false);

        }

        // The listener is added after the initial setChecked call, so setting the starting state
        // does not write the same value back.
        notification_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sessionManager.setNotification(b);
            }
        });
        return rootView;
    }


}
