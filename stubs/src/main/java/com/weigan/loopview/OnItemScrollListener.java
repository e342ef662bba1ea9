// Stand-in for the weigan LoopView library's scroll listener, which no registry serves.
package com.weigan.loopview;

public interface OnItemScrollListener {

    void onItemScrollStateChanged(LoopView loopView, int headPosition, int firstVisibleItem, int currentItemPosition, int state);

    void onItemScrolling(LoopView loopView, int headPosition, int firstVisibleItem, int currentItemPosition);
}
