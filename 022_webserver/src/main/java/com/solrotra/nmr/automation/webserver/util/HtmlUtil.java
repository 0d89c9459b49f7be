/*
 * Builds the HTML controls of the experiment create/edit form, one control per public static
 * method, each returned as a string for the caller to place in the page. A null ExpData means a
 * new experiment, so the control shows the caller's default; a non-null one means editing, so it
 * shows that experiment's stored values, parsed from pipe-separated flag strings where needed. An
 * experiment whose status is DONE or ERROR gets disabled controls, so it can be viewed but not
 * changed. Strings taken from the experiment, the user or the configuration pass through
 * escapeHtml before they go into markup. getDirectory and getName write their chosen defaults into
 * one-element arrays that getFile later reads, so those two must run before getFile.
 */
package com.solrotra.nmr.automation.webserver.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds no state: each call builds a fresh StringBuilder. Calls share data only through the
 * String[] arguments that some methods fill in.
 */
public class HtmlUtil
{
	/**
	 * Returns the current date on the server clock as a four-digit year, a month and a day joined
	 * by slashes.
	 */
	public static String getLoginDate(ExpData expData)
	{
		Date d = new Date();
		// SimpleDateFormat is not thread-safe, so the method builds its own instance on each call
		// instead of sharing one across threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(d);
	}

	/**
	 * Returns the stored user name as is, with no escaping. expData must not be null or the call
	 * throws NullPointerException.
	 */
	public static String getLoginInfo(ExpData expData)
	{
		return expData.getUser();
	}

	/**
	 * Null means no experiment is loaded yet, so the page title is for creating one. Any non-null
	 * value, whatever its status, gives the edit title.
	 */
	public static String getPageTitle(ExpData expData)
	{
		if (expData == null)
		{
			return "New Experiment";
		}
		else
		{
			return "Edit Experiment";
		}
	}

	/**
	 * Builds the slot dropdown. For a new experiment it lists every slot the manager reports and
	 * preselects one using expCode. For an existing experiment it shows only that experiment's
	 * slot, disabled.
	 */
	public static String getSlotInfo(ExpData expData, String expCode)
	{
		StringBuilder sb = new StringBuilder("");
		int slotNum = 0;
		// A missing or empty expCode selects the first option. A non-numeric value throws
		// NumberFormatException from parseInt.
		if (expCode == null || expCode.isEmpty())
		{
			slotNum = 0;
		}
		else
		{
			slotNum = Integer.parseInt(expCode);
		}
		if (expData == null)
		{
			// The option count comes from AutoExpManager. getSlotNum reads its number from
			// AutomationConfig instead, so the two can differ if those sources disagree.
			int slotCount = AutoExpManager.getInstance().getSlotCount();
			sb.append("<select name=\"slot\" id=\"slot\" onchange=\"updateExpNo()\">");
			for (int slotIndex = 0; slotIndex < slotCount; slotIndex++)
			{
				// Option values and labels are one-based, but slotNum is compared with the
				// zero-based loop index. For example, expCode "2" marks the third option, whose
				// value and label are 3.
				sb.append(String.format("<option value=\"%d\" %s>%d</option>", slotIndex + 1,
						(slotIndex == slotNum ? "selected" : ""), slotIndex + 1));
			}
			sb.append("</select>");
		}
		else
		{
			// Here the slot number from the experiment is used directly as both value and label,
			// with no +1.
			int slotIndex = expData.getSlot();
			// Browsers do not submit disabled controls, so in edit mode the form sends no slot
			// field.
			sb.append("<select disabled=\"disabled\" name=\"slot\" id=\"slot\" >");
			sb.append(String.format("<option value=\"%d\" selected>%d</option>", slotIndex, slotIndex));
			sb.append("</select>");
		}
		return sb.toString();
	}

	/**
	 * Emits two hidden inputs: the escaped user name, and a usergroup chosen from the user's role
	 * name looked up by role id.
	 */
	public static String getUserInfo(ExpData expData, User user)
	{
		StringBuilder sb = new StringBuilder("");
		sb.append(String.format("<input type=\"hidden\" name=\"user\" id=\"username\" value=\"%s\"/>", escapeHtml(user.getName())));
		String roleName = AutomationDBUtil.getUserRole(user.getRoleid());
		// This is a case-sensitive substring test. Any role name containing "admin", such as
		// "sysadmin", gives Advanced, while "Admin" gives General.
		if (roleName.contains("administrator") || roleName.contains("admin"))
		{
			sb.append(String.format("<input type=\"hidden\" name=\"usergroup\" id=\"usergroup\" value=\"%s\"/>", "Advanced"));
		}
		else
		{
			sb.append(String.format("<input type=\"hidden\" name=\"usergroup\" id=\"usergroup\" value=\"%s\"/>", "General"));
		}
		return sb.toString();
	}

	/**
	 * Emits the configured slot quantity as a hidden field. It is an int, so it needs no escaping.
	 */
	public static String getSlotNum()
	{
		int slotnum = AutomationConfig.GetInstance().GetSlotQuantity();
		StringBuilder sb = new StringBuilder("");
		sb.append(String.format("<input type=\"hidden\" name=\"slotNumber\" id=\"slotNum\" value=\"%s\"/>", slotnum));
		return sb.toString();
	}

	/**
	 * Emits the experiment code as a hidden field. A new experiment gets an empty value.
	 */
	public static String getExpCode(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		String expCode = "";
		if (expData != null)
		{
			expCode = expData.getCode();
		}

		// If getCode returns null, escapeHtml turns it into the text "null", and that text becomes
		// the field value.
		sb.append(String.format("<input type=\"hidden\" name=\"expcode\" id=\"expcode\" value=\"%s\"/>", escapeHtml(expCode)));
		return sb.toString();
	}

	/**
	 * Builds the directory dropdown from the directories configured for the experiment's user. As
	 * a side effect it stores the first listed directory in defaultDir[0], which getFile uses to
	 * build a new experiment number.
	 */
	public static String getDirectory(ExpData expData, String username, String slotNum, String[] defaultDir)
	{
		int slot = 1;
		// slotNum is taken as zero-based and turned into a one-based slot for ExpData. For
		// example, "0" gives 1 and "3" gives 4, and a missing value gives 1.
		if (slotNum == null || slotNum.isEmpty())
		{
			slot = 1;
		}
		else
		{
			slot = Integer.parseInt(slotNum) + 1;
		}

		if (expData == null)
		{
			// For a new experiment a temporary ExpData is built, so that the user lookup and
			// getDirectoryList have an object to work from. It is never stored.
			expData = new ExpData(slot);
			expData.setUser(username, false);
		}
		StringBuilder sb = new StringBuilder("");
		// The user is found by the name held in expData, not by the username argument, although in
		// the new-experiment case the two are the same.
		User user = AutomationUtil.getUserByName(expData.getUser());
		String userId = user.getId();
		List<String> directoryList = AutomationConfig.GetInstance().getDirectoryList(userId, expData);

		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			// The read-only variant carries no id attribute, and being disabled it is not
			// submitted.
			sb.append("<select name=\"directory\" disabled >");
		}
		else
		{
			sb.append("<select id=\"directory\" name=\"directory\">");
		}
		int dirCount = directoryList.size();
		for (int dirIndex = 0; dirIndex < dirCount; dirIndex++)
		{
			String directory = directoryList.get(dirIndex);

			String selected = "";
			// Matching is exact and case-sensitive. If the stored directory is not in the list, no
			// option is marked, and the browser then shows the first one.
			if (expData != null && expData.getDir().equals(directory))
			{
				selected = "selected";
			}
			sb.append(String.format("<option value=\"%s\" %s >%s</option>", escapeHtml(directory), selected, escapeHtml(directory)));
		}
		sb.append("</select>");
		// The default is always the first list entry, whatever option was marked above. An empty
		// list makes get(0) throw IndexOutOfBoundsException after the HTML has been built.
		defaultDir[0] = directoryList.get(0);
		return sb.toString();
	}

	/**
	 * Builds the experiment-number field. A new experiment gets a number proposed by
	 * AutomationUtil.getNewExpNo4Web from the slot, the default directory and name, the user, the
	 * solvent and the experiment. An existing experiment shows its stored number.
	 */
	public static String getFile(ExpData expData, String slotNum, String[] defaultDir, String[] defaultName, String solvent,
			String experiment, String userId)
	{
		StringBuilder sb = new StringBuilder("");

		// The same parsed slotNum is passed to getSlot unchanged and to getNewExpNo4Web plus one.
		// For example, "2" looks up slot 2 and passes 3.
		int slot = Integer.parseInt(slotNum);
		SlotData slotData = AutoExpManager.getInstance().getSlot(slot);
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			// A finished or failed experiment gets a plain disabled input with no id or oninput
			// handler.
			sb.append("<input name=\"file\" value=\"" + escapeHtml(expData.getExpno()) + "\" disabled />");
		}
		else
		{
			// defaultDir[0] and defaultName[0] are read only when expData is null, so they must
			// already be filled by getDirectory and getName. Otherwise the path is built from null
			// and gives "null/null".
			sb.append("<input id=\"file\" name=\"file\" oninput=\"changedExpNo()\" value=\""
					+ escapeHtml(expData == null
							? AutomationUtil.getNewExpNo4Web(slotData, defaultDir[0] + "/" + defaultName[0], userId, slot + 1, solvent,
									experiment)
							: expData.getExpno()) + "\"/>");
		}
		return sb.toString();
	}

	/**
	 * Builds a fixed dropdown of path numbers from 1 to 100 and marks the experiment's stored
	 * path.
	 */
	public static String getPath(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<select name=\"path\" disabled >");
		}
		else
		{
			sb.append("<select name=\"path\">");
		}
		for (int pathIndex = 1; pathIndex <= 100; pathIndex++)
		{
			String selected = "";
			// The stored path must equal the decimal text exactly. For example, "7" matches, but
			// "07" or " 7" leave nothing marked. A new experiment leaves nothing marked, so the
			// browser shows 1.
			if (expData != null && expData.getPath().equals(String.valueOf(pathIndex)))
			{
				selected = "selected";
			}
			sb.append(String.format("<option value=\"%s\" %s>%s</option>", pathIndex, selected, pathIndex));
		}
		sb.append("</select>");
		return sb.toString();
	}

	/**
	 * Builds the title text field. A new experiment starts empty, and an editable one calls
	 * changedtitle() on each keystroke.
	 */
	public static String getTitle(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"title\" value=\"" + escapeHtml(expData == null ? "" : expData.getTitle()) + "\" disabled />");
		}
		else
		{
			sb.append("<input name=\"title\" oninput=\"changedtitle()\" value=\"" + escapeHtml(expData == null ? "" : expData.getTitle())
					+ "\"/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the experiment-template dropdown from the templates the named user is allowed. When
	 * editing it marks the stored experiment; for a new one it marks defaultExperiment.
	 */
	public static String getExperimentSelections(ExpData expData, String defaultExperiment, String userName)
	{
		StringBuilder sb = new StringBuilder("");

		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<select name=\"experiment\" id=\"exptemplate\" onchange=\"experimentChanged()\" disabled >");
		}
		else
		{
			sb.append("<select name=\"experiment\" id=\"exptemplate\" onchange=\"experimentChanged()\">");
		}

		// reload templates
		AutomationConfig.GetInstance().loadTemplates();

		List<String> allowExps = AutomationConfig.GetInstance().getAllowExps(userName);
		for (String experiment : allowExps)
		{
			String selected = "";
			if (expData != null)
			{
				// The stored experiment name must match an allowed entry exactly. If the user can
				// no longer use it, nothing is marked.
				if (expData != null && expData.getExperiment().equals(experiment))
				{
					selected = "selected";
				}
			}
			else
			{
				// If defaultExperiment is null or not in the list, no option is marked and the
				// browser shows the first allowed experiment.
				if (experiment.equals(defaultExperiment))
				{
					selected = "selected";
				}
			}
			sb.append(String.format("<option  value=\"%s\" %s >%s</option>", escapeHtml(experiment), selected, escapeHtml(experiment)));
		}
		sb.append("</select>");

		return sb.toString();
	}

	/**
	 * Builds the solvent dropdown from the configured solvent list. When editing it marks the
	 * stored solvent; for a new experiment it marks defaultSolvent.
	 */
	public static String getSolventSelections(ExpData expData, String defaultSolvent)
	{
		StringBuilder sb = new StringBuilder("");
		List<String> solventList = AutomationConfig.GetInstance().getSolventList();
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<select name=\"solvent\" disabled >");
		}
		else
		{
			// Changing the solvent calls the same updateExpNo() handler as the slot dropdown.
			sb.append("<select id=\"solvent\" name=\"solvent\" id=\"slot\" onchange=\"updateExpNo()\" >");
		}
		int solventCount = solventList.size();
		for (int solventIndex = 0; solventIndex < solventCount; solventIndex++)
		{
			String solvent = solventList.get(solventIndex);

			String selected = "";
			// The stored solvent decides the mark when editing, and defaultSolvent is ignored. The
			// defaultSolvent test only applies when expData is null.
			if (expData != null && expData.getSolvent().equals(solvent))
			{
				selected = "selected";
			}
			else if (expData == null && solvent.equals(defaultSolvent))
			{
				selected = "selected";
			}

			sb.append(String.format("<option value=\"%s\"  %s >%s</option>", escapeHtml(solvent), selected, escapeHtml(solvent)));
		}
		sb.append("</select>");

		return sb.toString();
	}

	/**
	 * Builds the stm checkbox. Its checked state comes from expData.isTune() when editing, and
	 * from isStm for a new experiment.
	 */
	public static String getStm(ExpData expData, boolean isStm)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			// In this branch expData is always non-null, so only isTune() decides the checked
			// state.
			sb.append("<input name=\"stm\" value=\"stm\" type=\"checkbox\" "
					+ (expData == null ? isStm ? "checked" : "" : (expData.isTune() ? "checked" : "")) + " disabled />");
		}
		else
		{
			sb.append("<input name=\"stm\" value=\"stm\" type=\"checkbox\" "
					+ (expData == null ? isStm ? "checked" : "" : (expData.isTune() ? "checked" : "")) + "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the shim checkbox, checked from expData.isShim() when editing, or from isShim for a
	 * new experiment.
	 */
	public static String getShim(ExpData expData, boolean isShim)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"shim\" value=\"shim\" type=\"checkbox\" "
					+ (expData == null ? isShim ? "checked" : "" : (expData.isShim() ? "checked" : "")) + " disabled />");
		}
		else
		{
			sb.append("<input name=\"shim\" value=\"shim\" type=\"checkbox\" "
					+ (expData == null ? isShim ? "checked" : "" : (expData.isShim() ? "checked" : "")) + "/>");
		}
		return sb.toString();
	}

	/**
	 * Builds the lock checkbox, checked from expData.isLock() when editing, or from isLock for a
	 * new experiment.
	 */
	public static String getLock(ExpData expData, boolean isLock)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"lock\" value=\"lock\" type=\"checkbox\" "
					+ (expData == null ? isLock ? "checked" : "" : (expData.isLock() ? "checked" : "")) + " disabled />");
		}
		else
		{
			sb.append("<input name=\"lock\" value=\"lock\" type=\"checkbox\" "
					+ (expData == null ? isLock ? "checked" : "" : (expData.isLock() ? "checked" : "")) + "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the checkbox whose name and value are "isGain", checked from expData.isGain() when
	 * editing, or from the isGain argument otherwise.
	 */
	public static String getGain(ExpData expData, boolean isGain)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"isGain\" value=\"isGain\" type=\"checkbox\" "
					+ (expData == null ? isGain ? "checked" : "" : (expData.isGain() ? "checked" : "")) + " disabled />");
		}
		else
		{
			sb.append("<input name=\"isGain\" value=\"isGain\" type=\"checkbox\" "
					+ (expData == null ? isGain ? "checked" : "" : (expData.isGain() ? "checked" : "")) + "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the makemap checkbox. When editing, the first pipe-separated field of the
	 * after-grad-shim flags always overrides the isMakeMap argument.
	 */
	public static String getMakeMap(ExpData expData, boolean isMakeMap)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String flags = expData.getAfterGradShimFlags();
			// split takes a regular expression, so the pipe is escaped. An empty flag string still
			// yields one empty field, so data[0] always exists.
			String[] data = flags.split("\\|");
			// parseBoolean is true only for "true" in any letter case. For example, "true|..."
			// checks the box, while "1|..." or an empty string leaves it unchecked.
			isMakeMap = Boolean.parseBoolean(data[0]);
		}
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"makemap\" value=\"makemap\" type=\"checkbox\" " + (isMakeMap ? "checked" : "") + " disabled />");
		}
		else
		{
			sb.append("<input name=\"makemap\" value=\"makemap\" type=\"checkbox\" " + (isMakeMap ? "checked" : "") + "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the tune-after-grad-shim checkbox. Seven flag fields mean the tune setting is present
	 * and the box is checked. Any other count keeps the caller's value.
	 */
	public static String getTuneAfterGShim(ExpData expData, boolean isTuneAfterGShim)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String flags = expData.getAfterGradShimFlags();
			String[] data = flags.split("\\|");
			// Only the field count is tested, not the contents of field 1. So a seven-field string
			// checks the box even if that field holds false-looking text.
			if (data.length == 7)
			{
				isTuneAfterGShim = true;
			}
		}
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"tuneaftergshim\" value=\"tuneaftergshim\" type=\"checkbox\" "
					+ (isTuneAfterGShim ? "checked" : "") + " disabled />");
		}
		else
		{
			sb.append("<input name=\"tuneaftergshim\" value=\"tuneaftergshim\" type=\"checkbox\" "
					+ (isTuneAfterGShim ? "checked" : "") + "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the shim-again checkbox. The seven-field flag layout is the six-field one with the
	 * tune setting inserted at index 1, so every later field shifts right by one. That is why each
	 * reader below picks a different index for six and for seven fields.
	 */
	public static String getShimAgain(ExpData expData, boolean isShimAgain)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String flags = expData.getAfterGradShimFlags();
			String[] data = flags.split("\\|");
			// Six fields put shim-again at index 1, and seven put it at index 2. Any other count,
			// including strings shortened because split drops trailing empty fields, keeps the
			// isShimAgain argument.
			if (data.length == 6)
			{
				isShimAgain = Boolean.parseBoolean(data[1]);
			}
			else if (data.length == 7)
			{
				isShimAgain = Boolean.parseBoolean(data[2]);
			}
		}
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"shimagain\" value=\"shimagain\" type=\"checkbox\" " + (isShimAgain ? "checked" : "")
					+ " disabled />");
		}
		else
		{
			sb.append("<input name=\"shimagain\" value=\"shimagain\" type=\"checkbox\" " + (isShimAgain ? "checked" : "") + "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the optz1forMetabonomics checkbox. It reads index 3 of a six-field flag string or
	 * index 4 of a seven-field one, and keeps the argument for any other count.
	 */
	public static String getOptZ1(ExpData expData, boolean optz1forMetabonomics)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String flags = expData.getAfterGradShimFlags();
			String[] data = flags.split("\\|");
			if (data.length == 6)
			{
				optz1forMetabonomics = Boolean.parseBoolean(data[3]);
			}
			else if (data.length == 7)
			{
				optz1forMetabonomics = Boolean.parseBoolean(data[4]);
			}
		}
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"optz1forMetabonomics\" value=\"optz1forMetabonomics\" type=\"checkbox\" "
					+ (optz1forMetabonomics ? "checked" : "") + " disabled />");
		}
		else
		{
			sb.append("<input name=\"optz1forMetabonomics\" value=\"optz1forMetabonomics\" type=\"checkbox\" "
					+ (optz1forMetabonomics ? "checked" : "") + "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the optConvcompensate checkbox from the last flag field: index 5 of six fields or
	 * index 6 of seven. Other counts keep the argument.
	 */
	public static String getOptConvcompensate(ExpData expData, boolean optConvcompensate)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String flags = expData.getAfterGradShimFlags();
			String[] data = flags.split("\\|");
			if (data.length == 6)
			{
				optConvcompensate = Boolean.parseBoolean(data[5]);
			}
			else if (data.length == 7)
			{
				optConvcompensate = Boolean.parseBoolean(data[6]);
			}
		}
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"optConvcompensate\" value=\"optConvcompensate\" type=\"checkbox\" "
					+ (optConvcompensate ? "checked" : "") + " disabled />");
		}
		else
		{
			sb.append("<input name=\"optConvcompensate\" value=\"optConvcompensate\" type=\"checkbox\" "
					+ (optConvcompensate ? "checked" : "") + "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the channel dropdown from the after-shim coil preference, converted to display
	 * strings. When editing with the tune setting present, it marks the channel stored inside that
	 * setting; otherwise it marks defaultChannel.
	 */
	public static String getChannels(ExpData expData, String defaultChannel)
	{
		String[] items = AutomationUtil.persist2ModelStr(AutomationPrefManager.getInstance().getAfterShimCoils());

		StringBuilder sb = new StringBuilder();
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<select name=\"channels\" disabled >");
		}
		else
		{
			sb.append("<select name=\"channels\">");
		}
		int itemCount = items.length;
		for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
		{
			String item = items[itemIndex];

			String selected = "";
			if (expData != null)
			{
				// The flags are split again for every option. The result is the same each time,
				// because nothing changes the flags inside the loop.
				String flags = expData.getAfterGradShimFlags();
				String[] data = flags.split("\\|");
				boolean isTuneAfterGShim = false;
				if (data.length == 7)
				{
					isTuneAfterGShim = true;
				}
				if (isTuneAfterGShim)
				{
					// The tune setting in field 1 is itself dash-separated. Its channel counts
					// only when it has exactly seven parts, and then part 2 is compared with each
					// coil name. For example, "a-b-X-d-e-f-g" marks option X.
					String[] tuneAfterShim = data[1].split("-");
					if (tuneAfterShim.length == 7 && tuneAfterShim[2].equals(item))
					{
						selected = "selected";
					}
					else
					{
						// When the tune setting is malformed or names another channel, an option
						// equal to defaultChannel is still marked.
						if (item.equals(defaultChannel))
						{
							selected = "selected";
						}
					}
				}
				else
				{
					if (item.equals(defaultChannel))
					{
						selected = "selected";
					}
				}
			}
			else
			{
				if (item.equals(defaultChannel))
				{
					selected = "selected";
				}
			}
			sb.append(String.format("<option value=\"%s\" %s >%s</option>", escapeHtml(item), selected, escapeHtml(item)));
		}
		sb.append("</select>");

		return sb.toString();
	}

	/**
	 * Builds a two-option dropdown, LockLevel or FIDArea. When editing, the stored flags decide
	 * which is marked; otherwise defaultEvaluate does.
	 */
	public static String getEvaluate(ExpData expData, String defaultEvaluate)
	{
		StringBuilder sb = new StringBuilder();
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<select name=\"evaluate\" disabled >");
		}
		else
		{
			sb.append("<select name=\"evaluate\">");
		}

		if (expData != null)
		{
			// This is a substring test on the whole flag string, not on one field. Any occurrence
			// of "LockLevel" selects it, and everything else selects FIDArea.
			if (expData.getAfterGradShimFlags().contains("LockLevel"))
			{
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "LockLevel", "selected", "LockLevel"));
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "FIDArea", "", "FIDArea"));
			}
			else
			{
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "LockLevel", "", "LockLevel"));
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "FIDArea", "selected", "FIDArea"));
			}
		}
		else
		{
			// defaultEvaluate must not be null here. Any value other than exactly "LockLevel",
			// including "locklevel", selects FIDArea.
			if (defaultEvaluate.equals("LockLevel"))
			{
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "LockLevel", "selected", "LockLevel"));
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "FIDArea", "", "FIDArea"));
			}
			else
			{
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "LockLevel", "", "LockLevel"));
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "FIDArea", "selected", "FIDArea"));
			}
		}
		sb.append("</select>");
		return sb.toString();
	}

	/**
	 * Builds the ft checkbox. When editing it is checked if the data-processing flags contain "ft"
	 * anywhere; otherwise it follows isFt.
	 */
	public static String getFt(ExpData expData, boolean isFt)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			// This is a substring test, so any flag text containing the letters "ft" checks the
			// box.
			sb.append("<input name=\"ft\" value=\"ft\" type=\"checkbox\" "
					+ (expData == null ? isFt ? "checked" : "" : (expData.getDataProcFlags().contains("ft") ? "checked" : ""))
					+ " disabled />");
		}

		else
		{
			sb.append("<input name=\"ft\" value=\"ft\" type=\"checkbox\" "
					+ (expData == null ? isFt ? "checked" : "" : (expData.getDataProcFlags().contains("ft") ? "checked" : ""))
					+ "/>");
		}
		return sb.toString();
	}

	/**
	 * Builds the aph checkbox. It is checked when the data-processing flags contain "aph" as a
	 * substring, or from isAph for a new experiment.
	 */
	public static String getAph(ExpData expData, boolean isAph)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"aph\" value=\"aph\" type=\"checkbox\" "
					+ (expData == null ? isAph ? "checked" : "" : (expData.getDataProcFlags().contains("aph") ? "checked" : ""))
					+ " disabled />");
		}

		else
		{
			sb.append("<input name=\"aph\" value=\"aph\" type=\"checkbox\" "
					+ (expData == null ? isAph ? "checked" : "" : (expData.getDataProcFlags().contains("aph") ? "checked" : ""))
					+ "/>");
		}

		return sb.toString();
	}

	/**
	 * Builds the abs checkbox. It is checked when the data-processing flags contain "abs" as a
	 * substring, or from isAbs for a new experiment.
	 */
	public static String getAbs(ExpData expData, boolean isAbs)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"abs\" value=\"abs\" type=\"checkbox\" "
					+ (expData == null ? isAbs ? "checked" : "" : (expData.getDataProcFlags().contains("abs") ? "checked" : ""))
					+ " disabled />");
		}
		else
		{
			sb.append("<input name=\"abs\" value=\"abs\" type=\"checkbox\" "
					+ (expData == null ? isAbs ? "checked" : "" : (expData.getDataProcFlags().contains("abs") ? "checked" : ""))
					+ "/>");
		}
		return sb.toString();
	}

	/**
	 * Builds the checkbox named "tovarian". It is checked when the data-processing flags contain
	 * "toVarian", matched case-sensitively, or from isToBruker for a new experiment.
	 */
	public static String getToBruker(ExpData expData, boolean isToBruker)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"tovarian\" value=\"tovarian\" type=\"checkbox\" "
					+ (expData == null ? isToBruker ? "checked" : ""
							: (expData.getDataProcFlags().contains("toVarian") ? "checked" : ""))
					+ " disabled />");
		}
		else
		{
			sb.append("<input name=\"tovarian\" value=\"tovarian\" type=\"checkbox\" "
					+ (expData == null ? isToBruker ? "checked" : ""
							: (expData.getDataProcFlags().contains("toVarian") ? "checked" : ""))
					+ "/>");
		}
		return sb.toString();
	}

	public static void blankReplacement()
	{

	}

	/**
	 * String.valueOf turns null into the text "null". The five replaced characters make the result
	 * usable inside a double-quoted attribute and as element text. For example, a"b<c becomes
	 * a&quot;b&lt;c.
	 */
	private static String escapeHtml(Object value)
	{
		String text = String.valueOf(value);
		// The capacity is only a starting size. The builder grows when an entity replaces a single
		// character.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the file-name field. For an editable or new experiment it also stores the shown name
	 * in defaultName[0], which getFile uses. New experiments start from the slot's last experiment
	 * file name.
	 */
	public static String getName(ExpData expData, String slotNum, String[] defaultName)
	{
		StringBuilder sb = new StringBuilder("");
		// slotNum must parse as an int, or the call throws NumberFormatException before any HTML
		// is built. The slot is looked up on every call, including edits.
		SlotData slotData = AutoExpManager.getInstance().getSlot(Integer.parseInt(slotNum));
		String name = "";
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			// This branch leaves defaultName[0] untouched. That only matters for getFile on a new
			// experiment, and then this branch is never taken.
			sb.append("<input name=\"name\" value=\"" + escapeHtml(expData.getName()) + "\" disabled />");
			name = expData.getName();
		}
		else
		{
			if (expData == null)
			{
				name = slotData.getLastExpFileName();
			}
			else
			{
				name = expData.getName();
			}

			sb.append("<input id=\"name\" name=\"name\" oninput=\"changed()\" value=\"" + escapeHtml(name) + "\"/>");
			// The unescaped name is stored here, so getFile receives the raw text and escapes it
			// again only after building the new number.
			defaultName[0] = name;
		}
		return sb.toString();
	}

	/**
	 * Builds a two-option dropdown, default or default2. A new experiment always marks default.
	 */
	public static String getDefaultMap(ExpData expData, boolean isMakeMap)
	{
		StringBuilder sb = new StringBuilder();
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<select name=\"defaultmappath\" disabled >");
		}
		else
		{
			sb.append("<select name=\"defaultmappath\">");
		}

		if (expData != null)
		{
			// This is a substring test on the whole flag string. A "1" anywhere, in any field,
			// marks default; otherwise default2 is marked.
			if (expData.getAfterGradShimFlags().contains("1"))
			{
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "default", "selected", "default"));
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "default2", "", "default2"));
			}
			else
			{
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "default", "", "default"));
				sb.append(String.format("<option value=\"%s\" %s >%s</option>", "default2", "selected", "default2"));
			}
		}
		else
		{
			sb.append(String.format("<option value=\"%s\" %s >%s</option>", "default", "selected", "default"));
			sb.append(String.format("<option value=\"%s\" %s >%s</option>", "default2", "", "default2"));
		}
		sb.append("</select>");
		return sb.toString();
	}

	/**
	 * Builds the use-shim-value checkbox from index 2 of six flag fields or index 3 of seven.
	 * Other counts keep the useDefaultShimValue argument.
	 */
	public static String getUseShimValue(ExpData expData, boolean useDefaultShimValue)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String flags = expData.getAfterGradShimFlags();
			String[] data = flags.split("\\|");
			if (data.length == 6)
			{
				useDefaultShimValue = Boolean.parseBoolean(data[2]);
			}
			else if (data.length == 7)
			{
				useDefaultShimValue = Boolean.parseBoolean(data[3]);
			}
		}
		if (expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR))
		{
			sb.append("<input name=\"useshimvalue\" value=\"useshimvalue\" type=\"checkbox\" "
					+ (useDefaultShimValue ? "checked" : "") + " disabled />");
		}
		else
		{
			sb.append("<input name=\"useshimvalue\" value=\"useshimvalue\" type=\"checkbox\" "
					+ (useDefaultShimValue ? "checked" : "") + "/>");
		}
		return sb.toString();
	}

	/**
	 * Builds the instrument-control checkbox. It is checked from expData.isInstCtrl() when
	 * editing, and unchecked for a new experiment.
	 */
	public static String getInstCtrlRow(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
			{
				sb.append("<input name=\"instctrl\" value=\"instctrl\" type=\"checkbox\" "
						+ (expData.isInstCtrl() ? "checked" : "") + " disabled />");
			}
			else
			{
				sb.append("<input name=\"instctrl\" value=\"instctrl\" type=\"checkbox\" "
						+ (expData.isInstCtrl() ? "checked" : "") + "/>");
			}
		}
		else
		{
			sb.append("<input name=\"instctrl\" value=\"instctrl\" type=\"checkbox\" />");
		}
		return sb.toString();
	}

	/**
	 * Builds the temperature checkbox from the instrument-control flags. In their seven-field
	 * form, index 0 is this enable flag, 1 the spin enable, 2 the target, 3 the maximum wait, 4
	 * the stable time, and 5 and 6 the two stop flags.
	 */
	public static String getTempRow(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String instFlags = expData.getInstCtrlFlags();
			// getInstCtrlFlags must not return null here. An empty string skips parsing and gives
			// an unchecked box.
			if (!instFlags.isEmpty())
			{
				String[] flags = instFlags.split("\\|");
				// Only exactly seven fields are trusted. split drops trailing empty fields, so a
				// string ending in empty fields falls to the unchecked fallback.
				if (flags.length == 7)
				{

					// This is an exact comparison, so "True" counts as false here, unlike the
					// parseBoolean reads used for the stop flags.
					if (flags[0].equals("true"))
					{
						if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
						{
							sb.append(
									"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\" checked disabled />");
						}
						else
						{
							// Editable checkboxes call updateCheck with their own id on click. The
							// disabled ones get no handler.
							sb.append(
									"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\" checked  onclick=\"updateCheck('temp')\" />");
						}

					}
					else
					{
						if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
						{
							sb.append(
									"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\"  disabled />");
						}
						else
						{
							sb.append(
									"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\"  onclick=\"updateCheck('temp')\" />");
						}

					}
				}
				else
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append(
								"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\"  disabled />");
					}
					else
					{
						sb.append(
								"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\"  onclick=\"updateCheck('temp')\" />");
					}
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append(
							"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\"  disabled />");
				}
				else
				{
					sb.append(
							"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\"   onclick=\"updateCheck('temp')\" />");
				}
			}
		}
		else
		{
			sb.append(
					"<input id=\"temp\" name=\"temp\" value=\"temp\" type=\"checkbox\"   onclick=\"updateCheck('temp')\" />");
		}
		return sb.toString();
	}

	/**
	 * Builds the spin checkbox. It reads index 1 of the seven-field instrument-control flags, with
	 * the same empty-string and wrong-count fallbacks as the temperature row.
	 */
	public static String getSpinRow(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String instFlags = expData.getInstCtrlFlags();
			if (!instFlags.isEmpty())
			{
				String[] flags = instFlags.split("\\|");
				if (flags.length == 7)
				{
					// This is an exact, case-sensitive match on "true", as in the temperature row.
					if (flags[1].equals("true"))
					{
						if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
						{
							sb.append(
									"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\" checked disabled />");
						}
						else
						{
							sb.append(
									"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\" checked  onclick=\"updateCheck('spin')\" />");
						}

					}
					else
					{
						if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
						{
							sb.append(
									"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\"   disabled />");
						}
						else
						{
							sb.append(
									"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\"   onclick=\"updateCheck('spin')\" />");
						}

					}
				}
				else
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append(
								"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\"   disabled />");
					}
					else
					{
						sb.append(
								"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\"   onclick=\"updateCheck('spin')\" />");
					}
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append(
							"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\"   disabled />");
				}
				else
				{
					sb.append(
							"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\"   onclick=\"updateCheck('spin')\" />");
				}
			}
		}
		else
		{
			sb.append(
					"<input id=\"spin\" name=\"spin\" value=\"spin\" type=\"checkbox\"   onclick=\"updateCheck('spin')\" />");
		}
		return sb.toString();
	}

	/**
	 * Builds the target text field. It shows index 2 of the seven-field instrument-control flags,
	 * or 25.0 when there is no usable flag string.
	 */
	public static String getTargetRow(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String instFlags = expData.getInstCtrlFlags();
			if (!instFlags.isEmpty())
			{
				String[] flags = instFlags.split("\\|");
				if (flags.length == 7)
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						// The stored text is shown as is, escaped but not parsed. A non-numeric
						// value is therefore displayed unchanged.
						sb.append("<input id=\"target\" name=\"target\" value=\"" + escapeHtml(flags[2]) + "\" disabled />");
					}
					else
					{
						sb.append("<input id=\"target\" name=\"target\" value=\"" + escapeHtml(flags[2]) + "\"  />");
					}

				}
				else
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						// Appending the double constant gives the text "25.0".
						sb.append("<input id=\"target\" name=\"target\" value=\"" + 25.0 + "\" disabled />");
					}
					else
					{
						sb.append("<input id=\"target\" name=\"target\" value=\"" + 25.0 + "\" />");
					}
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append("<input id=\"target\" name=\"target\" value=\"" + 25.0 + "\" disabled />");
				}
				else
				{
					sb.append("<input id=\"target\" name=\"target\" value=\"" + 25.0 + "\" />");
				}
			}
		}
		else
		{
			sb.append("<input id=\"target\" name=\"target\" value=\"" + 25.0 + "\"/>");
		}
		return sb.toString();
	}

	/**
	 * Builds the stop-temperature checkbox from index 5 of the seven-field instrument-control
	 * flags. It is unchecked when the flags are empty or have another field count.
	 */
	public static String getStopTemptRow(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String instFlags = expData.getInstCtrlFlags();
			if (!instFlags.isEmpty())
			{
				String[] flags = instFlags.split("\\|");
				if (flags.length == 7)
				{
					// parseBoolean ignores letter case, so "TRUE" checks this box, whereas the
					// enable flags need exactly "true".
					boolean stop = Boolean.parseBoolean(flags[5]);
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append("<input id=\"stoptemp\" name=\"stoptemp\" value=\"stoptemp\" type=\"checkbox\" "
								+ (stop ? "checked" : "") + " disabled />");
					}
					else
					{
						sb.append("<input id=\"stoptemp\" name=\"stoptemp\" value=\"stoptemp\" type=\"checkbox\" "
								+ (stop ? "checked" : "") + "  onclick=\"updateCheck('stoptemp')\" />");
					}

				}
				else
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append(
								"<input id=\"stoptemp\" name=\"stoptemp\" value=\"stoptemp\" type=\"checkbox\"   disabled />");
					}
					else
					{
						sb.append(
								"<input id=\"stoptemp\" name=\"stoptemp\" value=\"stoptemp\" type=\"checkbox\"   onclick=\"updateCheck('stoptemp')\" />");
					}
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append(
							"<input id=\"stoptemp\" name=\"stoptemp\" value=\"stoptemp\" type=\"checkbox\"   disabled />");
				}
				else
				{
					sb.append(
							"<input id=\"stoptemp\" name=\"stoptemp\" value=\"stoptemp\" type=\"checkbox\"   onclick=\"updateCheck('stoptemp')\" />");
				}
			}
		}
		else
		{
			sb.append(
					"<input id=\"stoptemp\" name=\"stoptemp\" value=\"stoptemp\" type=\"checkbox\"   onclick=\"updateCheck('stoptemp')\"/>");
		}
		return sb.toString();
	}

	/**
	 * Builds the stop-spin checkbox from index 6, the last of the seven instrument-control fields,
	 * with the same fallbacks as the stop-temperature row.
	 */
	public static String getStopSpintRow(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String instFlags = expData.getInstCtrlFlags();
			if (!instFlags.isEmpty())
			{
				String[] flags = instFlags.split("\\|");
				if (flags.length == 7)
				{
					// Because this is the last field, a trailing empty value is dropped by split.
					// The count then becomes six and the fallback branch is taken.
					boolean stop = Boolean.parseBoolean(flags[6]);
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append("<input id=\"stopspin\" name=\"stopspin\" value=\"stopspin\" type=\"checkbox\" "
								+ (stop ? "checked" : "") + " disabled />");
					}
					else
					{
						sb.append("<input id=\"stopspin\" name=\"stopspin\" value=\"stopspin\" type=\"checkbox\" "
								+ (stop ? "checked" : "") + "  onclick=\"updateCheck('stopspin')\" />");
					}

				}
				else
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append(
								"<input id=\"stopspin\" name=\"stopspin\" value=\"stopspin\" type=\"checkbox\"   disabled />");
					}
					else
					{
						sb.append(
								"<input id=\"stopspin\" name=\"stopspin\" value=\"stopspin\" type=\"checkbox\"   onclick=\"updateCheck('stopspin')\" />");
					}
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append(
							"<input id=\"stopspin\" name=\"stopspin\" value=\"stopspin\" type=\"checkbox\"   disabled />");
				}
				else
				{
					sb.append(
							"<input id=\"stopspin\" name=\"stopspin\" value=\"stopspin\" type=\"checkbox\"   onclick=\"updateCheck('stopspin')\" />");
				}
			}
		}
		else
		{
			sb.append(
					"<input id=\"stopspin\" name=\"stopspin\" value=\"stopspin\" type=\"checkbox\"   onclick=\"updateCheck('stopspin')\" />");
		}
		return sb.toString();
	}

	/**
	 * Builds the stable-time text field. It shows index 4 of the seven-field instrument-control
	 * flags, or 40 when there is no usable flag string.
	 */
	public static String getStableTime(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String instFlags = expData.getInstCtrlFlags();
			if (!instFlags.isEmpty())
			{
				String[] flags = instFlags.split("\\|");
				if (flags.length == 7)
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append("<input id=\"stabletime\" name=\"stabletime\" value=\"" + escapeHtml(flags[4]) + "\" disabled />");
					}
					else
					{
						sb.append("<input id=\"stabletime\" name=\"stabletime\" value=\"" + escapeHtml(flags[4]) + "\"  />");
					}

				}
				else
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append("<input id=\"stabletime\" name=\"stabletime\" value=\"" + 40 + "\" disabled />");
					}
					else
					{
						sb.append("<input id=\"stabletime\" name=\"stabletime\" value=\"" + 40 + "\" />");
					}
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append("<input id=\"stabletime\" name=\"stabletime\" value=\"" + 40 + "\" disabled />");
				}
				else
				{
					sb.append("<input id=\"stabletime\" name=\"stabletime\" value=\"" + 40 + "\" />");
				}
			}
		}
		else
		{
			sb.append("<input id=\"stabletime\" name=\"stabletime\" value=\"" + 40 + "\"/>");
		}
		return sb.toString();
	}

	/**
	 * Shows field index 3 when there are 7 fields. Otherwise it falls back to 300.
	 */
	public static String getMaxWaitTime(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			String instFlags = expData.getInstCtrlFlags();
			if (!instFlags.isEmpty())
			{
				// The same seven-field rule applies as in the other rows. Any other count,
				// including one shortened by dropped trailing empty fields, shows the default.
				String[] flags = instFlags.split("\\|");
				if (flags.length == 7)
				{

					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append("<input id=\"maxwaittime\" name=\"maxwaittime\" value=\"" + escapeHtml(flags[3]) + "\" disabled />");
					}
					else
					{
						sb.append("<input id=\"maxwaittime\" name=\"maxwaittime\" value=\"" + escapeHtml(flags[3]) + "\"  />");
					}
				}
				else
				{
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
					{
						sb.append("<input id=\"maxwaittime\" name=\"maxwaittime\" value=\"" + 300 + "\" disabled />");
					}
					else
					{
						sb.append("<input id=\"maxwaittime\" name=\"maxwaittime\" value=\"" + 300 + "\" />");
					}
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append("<input id=\"maxwaittime\" name=\"maxwaittime\" value=\"" + 300 + "\" disabled />");
				}
				else
				{
					sb.append("<input id=\"maxwaittime\" name=\"maxwaittime\" value=\"" + 300 + "\" />");
				}
			}
		}
		else
		{
			sb.append("<input id=\"maxwaittime\" name=\"maxwaittime\" value=\"" + 300 + "\"/>");
		}
		return sb.toString();
	}

	/**
	 * Passes the question straight to AutoExpManager and adds no HTML.
	 */
	public static boolean isNonUniform(String experiment, String solvent)
	{
		return AutoExpManager.getInstance().isNonUniform(experiment, solvent);
	}

	/**
	 * Builds the autoreconstruct checkbox. It is checked when the experiment's NUS flags contain
	 * "autoreconstruct", and disabled for DONE or ERROR.
	 */
	public static String getAutoReconstruct(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			// The isEmpty test adds nothing to contains for a non-null string. The flags must not
			// be null in either case.
			if (!expData.getNusFlags().isEmpty() && expData.getNusFlags().contains("autoreconstruct"))
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append(
							"<input name=\"autoreconstruct\" value=\"autoreconstruct\"   type=\"checkbox\" checked disabled />");
				}
				else
				{
					sb.append("<input name=\"autoreconstruct\" value=\"autoreconstruct\"   type=\"checkbox\" checked />");
				}

			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append(
							"<input name=\"autoreconstruct\" value=\"autoreconstruct\"   type=\"checkbox\" disabled />");
				}
				else
				{
					sb.append("<input name=\"autoreconstruct\" value=\"autoreconstruct\" type=\"checkbox\" />");
				}

			}
		}
		else
		{
			sb.append("<input name=\"autoreconstruct\" value=\"autoreconstruct\" type=\"checkbox\" />");
		}
		return sb.toString();
	}

	/**
	 * Builds the ist radio button. It is checked when the NUS flags contain "ist" as a substring,
	 * so any flag text holding those three letters checks it.
	 */
	public static String getIstReconstruct(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			if (!expData.getNusFlags().isEmpty() && expData.getNusFlags().contains("ist"))
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					// Radios are grouped by their name attribute. This one is named "ist" and the
					// deeplearning radio "deeplearning", so the browser treats them as separate
					// groups and can submit both.
					sb.append("<input name=\"ist\" value=\"ist\"   type=\"radio\" checked disabled />");
				}
				else
				{
					sb.append("<input name=\"ist\" value=\"ist\"   type=\"radio\" checked />");
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append("<input name=\"ist\" value=\"ist\"   type=\"radio\" disabled />");
				}
				else
				{
					sb.append("<input name=\"ist\" value=\"ist\" type=\"radio\" />");
				}
			}
		}
		else
		{
			sb.append("<input name=\"ist\" value=\"ist\" type=\"radio\" />");
		}
		return sb.toString();
	}

	/**
	 * Builds the deeplearning radio button. It is checked when the NUS flags contain
	 * "deeplearning", disabled for DONE or ERROR, and unchecked for a new experiment.
	 */
	public static String getDeeplearningReconstruct(ExpData expData)
	{
		StringBuilder sb = new StringBuilder("");
		if (expData != null)
		{
			if (!expData.getNusFlags().isEmpty() && expData.getNusFlags().contains("deeplearning"))
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append(
							"<input name=\"deeplearning\" value=\"deeplearning\"   type=\"radio\" checked disabled />");
				}
				else
				{
					sb.append("<input name=\"deeplearning\" value=\"deeplearning\"   type=\"radio\" checked />");
				}
			}
			else
			{
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)
				{
					sb.append(
							"<input name=\"deeplearning\" value=\"deeplearning\"   type=\"radio\" disabled />");
				}
				else
				{
					sb.append("<input name=\"deeplearning\" value=\"deeplearning\" type=\"radio\" />");
				}
			}
		}
		else
		{
			sb.append("<input name=\"deeplearning\" value=\"deeplearning\" type=\"radio\" />");
		}
		return sb.toString();
	}

}
