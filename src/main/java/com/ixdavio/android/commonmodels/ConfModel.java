/*
 * Plain holder for a menu model and, per string key, a list of subsections.
 */
package com.ixdavio.android.commonmodels;

import com.ixdavio.android.menu.MenuModel;
import com.ixdavio.android.models.Subsection;

import java.util.HashMap;
import java.util.List;

public class ConfModel {
    public MenuModel                       menu;
    public HashMap<String, List<Subsection>> subsections;
}
