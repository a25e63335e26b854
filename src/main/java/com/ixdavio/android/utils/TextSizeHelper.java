/*
 * Lets the user pick one of three text zoom levels for ResizableTextView from a popup menu. popup
 * anchors the menu to the end of a view and checks the item that matches the current zoom. The
 * listener from popupClick then calls scaleUp or scaleDown until the zoom reaches the chosen
 * level. NORMAL, BIG and BIGGEST are the zoom values compared against.
 */
package com.ixdavio.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.ralsabex.nativecore.widgets.ResizableTextView;
import com.ixdavio.android.R;

/**
 * Helper class for news body font scaling
 */
public class TextSizeHelper {

    public static final float NORMAL = 1.00f;
    public static final float BIG = 1.12f;
    public static final float BIGGEST = 1.25f;

    public static void popup(final Context context, final View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor, Gravity.END, 0, R.style.PopupMenu);
        popup.getMenuInflater().inflate(R.menu.news_text_size, popup.getMenu());
        popup.setOnMenuItemClickListener(popupClick(context));

        // Check current text scale
        float scale = ResizableTextView.getZoom(context);
        // Zoom 1.30 checks biggest, 1.00 checks normal, and 1.12 keeps the default, big.
        int checkedItem = R.id.big;
        if (scale > BIGGEST) {
            checkedItem = R.id.biggest;
        } else if (scale < BIG) {
            checkedItem = R.id.normal;
        }

        // Requires the news_text_size menu to contain the normal, big and biggest ids.
        popup.getMenu().findItem(checkedItem).setChecked(true);
        popup.show();
    }

    public static PopupMenu.OnMenuItemClickListener popupClick(final Context context) {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                float scale = ResizableTextView.getZoom(context);

                switch(item.getItemId()) {
                    case R.id.normal:
                        // Scale down
                        while (scale > NORMAL) {
                            ResizableTextView.scaleDown(context);
                            scale = ResizableTextView.getZoom(context);
                        }
                        return true;

                    case R.id.big:
                        // Unlike the other cases, this takes a single step in one direction and
                        // does not read the zoom again.
                        if (scale > BIG) {
                            ResizableTextView.scaleDown(context);
                        } else if (scale < BIG) {
                            ResizableTextView.scaleUp(context);
                        }
                        return true;

                    case R.id.biggest:
                        // Scale up
                        while (scale < BIGGEST) {
                            ResizableTextView.scaleUp(context);
                            scale = ResizableTextView.getZoom(context);
                        }
                        return true;
                }

                // Any other item id is left for other handlers.
                return false;
            }
        };
    }
}
