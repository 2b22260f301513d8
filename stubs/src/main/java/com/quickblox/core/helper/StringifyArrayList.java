// Stand-in for QuickBlox (a chat and video-call service that can't be had here).
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {
}
