/*
 * Shares command ids, config file names, XML element and attribute names, and integer ids for the
 * new-experiment code, extending the save-wizard constants.
 */
package com.solrotra.nmr.experiment.newexp.util;

import com.solrotra.nmr.common.ui.wizards.ISaveExpConstants;

public interface INewExpConstants extends ISaveExpConstants {

    String NEWEXP_MENU_ID = "com.solrotra.nmr.experiment.newexp.ui.handlers.menu.NewExperiment";
    String NEWEXP_POPUP_ID = "com.solrotra.nmr.experiment.newexp.ui.handlers.popupMenu.NewExperiment";

    String NEWEXP_NO_D_ID ="com.solrotra.nmr.experiment.newexp.nod.view.NewExperiment";
    String NEWEXP_NO_D_SS_ID ="com.solrotra.nmr.experiment.newexp.nodss.view.NewExperiment";
    String CONFIG_PARAMSMAPPING = "params_mapping.xml";
    String CONFIG_KEEPPARAMS = "keep_params.xml";

    String CONFIG_PARAMSMAPPING_NOD = "params_mapping_nod.xml";
    String CONFIG_KEEPPARAMS_NOD = "keep_params_nod.xml";

    String ENCODING = "UTF-8";
    /**
     * These names form the layout NewExpUtil reads and writes: a root, dimension elements with a
     * value, channel elements with an id, and param elements with from and to.
     */
    String NODE_ROOT = "root";
    String NODE_DIMENSION = "dimension";
    String NODE_CHANNEL = "channel";
    String NODE_PARAM = "param";
    String ATTR_VALUE = "value";
    String ATTR_ID = "id";
    String ATTR_FROM = "from";
    String ATTR_TO = "to";

    int TEMPLATE_ID = 5;
    int ADVANCED_ID = 6;
    int GETPROBE_ID = 7;
    int COPYPARAMS_ID = 8;

}
