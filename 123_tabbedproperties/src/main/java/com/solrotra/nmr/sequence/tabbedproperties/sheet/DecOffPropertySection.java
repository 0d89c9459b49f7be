/*
 * Builds and fills a tabbed property sheet section for a DecOff element. It shows only a read-only
 * channel text and three align radio buttons. createControls lays out the two rows and calls
 * initEvents, which routes all three buttons to one align adapter. refresh needs those widgets to
 * exist: it sets the buttons' enablement, then, when a model is present, shows its channel and
 * selects the button for its alignment.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.DecOff;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;
import com.solrotra.nmr.sequence.tabbedproperties.language.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class DecOffPropertySection extends BaseSequencePropertySection {

    private org.eclipse.swt.widgets.Text channelText;
    private Button leftButton;
    private Button midButton;
    private Button rightButton;

    @Override
    public void refresh() {
        super.refresh();
        
        // Only the align buttons follow editability here; the channel text is read-only regardless.
        boolean editAble = isEditAble();
        leftButton.setEnabled(editAble);
        midButton.setEnabled(editAble);
        rightButton.setEnabled(editAble);
        
        // The local is named delay but holds the DecOff cast from the semantic model; on null the
        // channel text and buttons keep their previous state.
        DecOff delay = (DecOff) getSemanticModel();
        
        if (delay == null) {
            return;
        }

        SequenceCoreUtil.setText(channelText, delay.getChannel());
        
        Align align = delay.getAlign();
        // Selects the button matching the model's alignment.
        SequenceCoreUtil.setAlignButton(align, leftButton, midButton, rightButton);
        
    }
    
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);

        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        composite.setLayout(new GridLayout(1, true));

        //------------------ channel ------------------------------------
        Composite channelComposite = getWidgetFactory().createFlatFormComposite(composite);
        channelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        channelComposite.setLayout(new GridLayout(2, false));
        
        // The labels reuse the DelayPropertySection message keys rather than keys of their own.
        getWidgetFactory().createCLabel(channelComposite, Messages.DelayPropertySection_channel);
        channelText = getWidgetFactory().createText(channelComposite, "");
        channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        channelText.setEditable(false);
        //------------------ channel ------------------------------------
        
        //------------------ align ------------------------------------
        Composite alignComposite = getWidgetFactory().createFlatFormComposite(composite);
        alignComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Four columns hold the label and the three radio buttons on one row; as siblings they act
        // as one radio group.
        alignComposite.setLayout(new GridLayout(4, false));
        
        getWidgetFactory().createCLabel(alignComposite, Messages.DelayPropertySection_align);
        leftButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_left, SWT.RADIO);
        midButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_middle, SWT.RADIO);
        rightButton = getWidgetFactory().createButton(alignComposite, Messages.DelayPropertySection_right, SWT.RADIO);
        //------------------ align ------------------------------------
        
        initEvents();
    }
    
    /**
     * Called last in createControls, after all three button fields are set.
     */
    private void initEvents() {
        
        // One adapter serves all three buttons; it is built with the left and middle buttons and
        // the align feature.
        SelectionAdapter alignSelectionAdapter = new AlignSelectionAdapter(leftButton, midButton, SequencePackage.eINSTANCE.getElement_Align());
        
        leftButton.addSelectionListener(alignSelectionAdapter);
        midButton.addSelectionListener(alignSelectionAdapter);
        rightButton.addSelectionListener(alignSelectionAdapter);
    }
}
