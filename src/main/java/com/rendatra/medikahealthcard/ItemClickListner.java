/*
 * Callback contract for reporting a click on a view together with its position.
 */
package com.rendatra.medikahealthcard;

import android.view.View;

public interface ItemClickListner {
    public void onClick(View view, int position);
}
