/*
 * Shows a dismissable dialog-style screen that pages through two posture images. onCreate wires a
 * ViewPager to PostureAdapter, which builds one PostureFragment per entry of resIds, links the
 * circle indicator to the pager, and after layout resizes the content panel to its children's
 * height. Tapping the shade, the close button or back all go through closeDialog, which returns
 * RESULT_OK.
 */
package com.jaldabex.fetalmovement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldabex.fetalmovement.utils.ViewUtils;
import com.jaldabex.view.component.CirclePageIndicator;

public class AdjustPostureDialogActivity extends BaseFragmentActivity {

    private View mDialogShaderView;
    private CirclePageIndicator mIndicator;
    private PostureAdapter mPostureAdapter;
    private ViewPager mViewPager;

    /**
     * Page count and page order come from this array.
     */
    private int[] resIds = {R.drawable.img_pop_adjustposture_lie, R.drawable.img_pop_adjustposture_sit};

    private View.OnClickListener onDialogShaderClick = new View.OnClickListener() {
        public void onClick(View view) {
            closeDialog();
        }
    };

    public void onCloseClick(View view) {
        closeDialog();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back event closes; repeats while the key is held and all other keys go to
        // the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            closeDialog();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_posture);

        mDialogShaderView = findViewById(R.id.dialog_shader);
        mDialogShaderView.setOnClickListener(onDialogShaderClick);

        mPostureAdapter = new PostureAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPostureAdapter);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);

        setDialogContentRealHeight();
    }

    private void closeDialog() {
        setResult(RESULT_OK);
        finish();
    }

    private void setDialogContentRealHeight() {
        final LinearLayout contentWrap = (LinearLayout) findViewById(R.id.dialog_content_wrap);
        // Posted so it runs after the first layout, when children have measured heights; the panel
        // then gets match-parent width, that height and bottom alignment, replacing its previous
        // layout params entirely.
        contentWrap.post(new Runnable() {
            public void run() {
                int height = ViewUtils.getChildrenHeight(contentWrap);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        height
                );
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                contentWrap.setLayoutParams(params);
            }
        });
    }

    public class PostureAdapter extends FragmentStatePagerAdapter {

        public PostureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            return PostureFragment.newInstance(resIds[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt through getItem.
            return POSITION_NONE;
        }

    }

}
