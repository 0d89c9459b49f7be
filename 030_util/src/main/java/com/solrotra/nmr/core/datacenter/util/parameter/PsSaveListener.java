/*
 * Saves a workspace's pulse sequence into its data file whenever that sequence changes. For an
 * "active PulseSequence" or "status PulseSequence" event whose source is a WorkSpace, it looks up
 * the workspace's data set ID and runs the workspace manager's checkPsParaInWs and setDimFn for
 * the matching parameter status. It then writes the sequence under the ID's tree path plus an
 * activeps or statusps suffix. The two branches differ only in status and suffix.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

public class PsSaveListener implements PropertyChangeListener {
    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only route
     * to an instance.
     */
    private static PsSaveListener psSaveListener = null;

    private PsSaveListener() {
    }

    public static PsSaveListener getInstance() {
        if (psSaveListener == null) {
            psSaveListener = new PsSaveListener();
        }

        return psSaveListener;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // 将PS内容写入工作空间的内容文件
        WnmrOut writer = new WnmrOut();
        String propertyName = evt.getPropertyName();
        // Only these two exact property names trigger a save; any other event is ignored, though
        // the writer above is still created.
        if(propertyName.equals("active PulseSequence")) {
            Object object = evt.getSource();
            if(!(object instanceof WorkSpace)) {
                return;
            }
            WorkSpace  ws = (WorkSpace)object;


            // The workspace must be registered with NmrDataCenter; without an ID there is no file
            // path to write to, so the event is logged and dropped.
            NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
            if(id == null) {
                NmrLog4j.log().error("Get id of workspace failed!");
                return;
            }

            WorkspaceManager.getInstance().checkPsParaInWs(ws, CommonStruct.ParaStatus.ACTIVE);
            WorkspaceManager.getInstance().setDimFn( ws, CommonStruct.ParaStatus.ACTIVE);

            String filePath = id.filePath;
            // For example, a tree path of /data/1 gives the group /data/1/activeps inside the file
            // at filePath.
            String treePath = id.treePath + "/activeps";

            // An HDFException from the write is logged and not rethrown, so the property change
            // still completes.
            try {
                writer.writePSInNmrFile(new File(filePath),
                        treePath,
                        ws.getPulseSequence(CommonStruct.ParaStatus.ACTIVE),
                        false);
            } catch (HDFException e) {
                NmrLog4j.log().error("Save active ps content failed!");
            }
        } else if(propertyName.equals("status PulseSequence")) {
            Object object = evt.getSource();
            if(!(object instanceof WorkSpace)) {
                return;
            }
            WorkSpace  ws = (WorkSpace)object;


            NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
            if(id == null) {
                NmrLog4j.log().error("Get id of workspace failed!");
                return;
            }

            WorkspaceManager.getInstance().checkPsParaInWs(ws, CommonStruct.ParaStatus.STATUS);
            WorkspaceManager.getInstance().setDimFn( ws, CommonStruct.ParaStatus.STATUS);

            String filePath = id.filePath;
            // Same steps as the active branch but with STATUS parameters, saved under statusps
            // beside activeps.
            String treePath = id.treePath + "/statusps";

            try {
                writer.writePSInNmrFile(new File(filePath),
                        treePath,
                        ws.getPulseSequence(CommonStruct.ParaStatus.STATUS),
                        false);
            } catch (HDFException e) {
                NmrLog4j.log().error("Save status ps content failed!");
            }
        }
    }
}
