/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrotra.nmr.experiment.templateedit.helper;

public class TemplateManager
{
}
