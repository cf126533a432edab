// Stand-in for CardStackView's StackFrom (com.yuyakaido.android.cardstackview): the side the cards behind peek out.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Top
}
