package com.calvetix.crscratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.ui.customremote.activity.*;
import com.calvetix.ui.customremote.fragment.*;
import com.calvetix.ui.user.activity.LoginActivity;
import com.cytario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrScratchSmoke {

    private static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wizardEmpty() throws Exception {
        RemoteCreateWizardActivity a = Robolectric.buildActivity(RemoteCreateWizardActivity.class).setup().get();
        Button next = a.findViewById(R.id.btnWizardNext);
        ListView list = a.findViewById(R.id.lstWizardChoices);
        System.out.println("p1 " + next.getText() + " " + next.isEnabled());
        next.performClick();
        System.out.println("p2 " + next.getText() + " " + next.isEnabled());
        list.performItemClick(null, 1, 1);
        next.performClick();
        System.out.println("p3 " + next.getText() + " " + next.isEnabled());
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        System.out.println("p3 " + next.getText() + " " + next.isEnabled());
        next.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        System.out.println("started " + started.getComponent() + " " + started.getExtras());
        CustomRemoteDesignerActivity2 d = Robolectric.buildActivity(CustomRemoteDesignerActivity2.class, started).setup().get();
        idle();
        System.out.println("designer remote " + d.getController().getRemote().getTargetOs() + " " + d.getController().getRemote().getOrientation());
    }

    @Test
    public void wizardTemplateViewer() throws Exception {
        RemoteCreateWizardActivity a = Robolectric.buildActivity(RemoteCreateWizardActivity.class).setup().get();
        Button next = a.findViewById(R.id.btnWizardNext);
        ListView list = a.findViewById(R.id.lstWizardChoices);
        shadowOf(list).performItemClick(1);
        System.out.println("t1 " + next.getText() + " " + next.isEnabled());
        next.performClick();
        System.out.println("t2 " + next.getText() + " " + next.isEnabled());
        shadowOf(list).performItemClick(0);
        next.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        System.out.println("started " + started.getComponent() + " " + started.getExtras() + " " + Global.tempRemote);
        CustomRemoteDesignerActivity2 d = Robolectric.buildActivity(CustomRemoteDesignerActivity2.class, started).setup().get();
        idle();
        System.out.println("designer buttons " + d.getController().getRemote().getCustomButtonsList().size());

        CustomRemote2 r = Global.tempRemote;
        r.setName("smoke");
        CustomRemoteManager.addCustomRemote(r, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        Intent vi = new Intent("com.egymasters.calvetix.remoteViewer").putExtra("customRemoteName", "smoke");
        ActivityController<CustomRemoteViewerActivity2GooglePlay> vc = Robolectric.buildActivity(CustomRemoteViewerActivity2GooglePlay.class, vi).setup();
        idle();
        CustomRemoteViewerActivity2GooglePlay v = vc.get();
        System.out.println("viewer title " + v.getTitle() + " remote " + v.getController().getRemote().getName() + " finishing " + v.isFinishing());
        System.out.println("key a " + v.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        System.out.println("multi " + v.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 1, new KeyEvent(0, "é", 0, 0)));
        vc.recreate();
        idle();
        System.out.println("recreated title " + vc.get().getTitle());

        ActivityController<CustomRemotesNewActivity2> nc = Robolectric.buildActivity(CustomRemotesNewActivity2.class,
                new Intent().putExtra("page", 1)).setup();
        idle();
        ViewPager pager = nc.get().findViewById(R.id.crPager);
        System.out.println("new page " + pager.getCurrentItem() + " frags " + nc.get().getSupportFragmentManager().getFragments());
        ListView local = nc.get().findViewById(android.R.id.list);
        System.out.println("local count " + local.getAdapter().getCount());
        nc.get().refreshRemotesList();
        nc.recreate();
        idle();
        System.out.println("recreated frags " + nc.get().getSupportFragmentManager().getFragments());
        nc.get().onBackPressed();
        System.out.println("back finishing " + nc.get().isFinishing());
    }

    @Test
    public void detailsAndLogin() throws Exception {
        ActivityController<DownloadedRemoteDetails2Activity> dc = Robolectric.buildActivity(DownloadedRemoteDetails2Activity.class,
                new Intent().putExtra("name", "n").putExtra("objectId", "abc")).setup();
        for (int i = 0; i < 100; i++) { idle(); }
        System.out.println("details title " + dc.get().getTitle() + " dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        l.findViewById(R.id.btnSignUp).performClick();
        for (int i = 0; i < 40; i++) { idle(); }
        System.out.println("login dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }
}
