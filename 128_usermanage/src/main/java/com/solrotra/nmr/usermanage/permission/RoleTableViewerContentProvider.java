package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.usermanage.view.tableview.TableViewerContentProvider;

/**
 * role table viewer content provider: one row per role of the input list
 */
public class RoleTableViewerContentProvider extends TableViewerContentProvider {

}
