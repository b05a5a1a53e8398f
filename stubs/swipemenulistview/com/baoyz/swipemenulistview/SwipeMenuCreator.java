// Stand-in for com.baoyz.swipemenulistview (no registry serves it): written from FragmentFavorites' calls.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
