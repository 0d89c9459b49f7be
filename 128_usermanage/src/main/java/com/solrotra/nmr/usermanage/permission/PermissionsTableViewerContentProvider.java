package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.usermanage.view.tableview.TableViewerContentProvider;

/**
 * permissions table viewer content provider: one row per permission of the input list
 */
public class PermissionsTableViewerContentProvider extends TableViewerContentProvider {

}
