/*
 * Opens help by running a platform-specific external command, with a path relative to the process
 * working directory: the Windows hh viewer on a compiled help file, or a launcher script on macOS.
 * Other platforms get nothing, and a command that cannot start only beeps.
 */
package com.elmerel.cd.research;

import com.elmerel.cd.util.Platform;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public class LaunchHelpAction extends AbstractAction
{
    public LaunchHelpAction()
    {
        super("LaunchHelpAction");
    }

    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            if (Platform.instance().isWindows())
            {
                Runtime.getRuntime().exec("hh help/bcd/win/rohelp.chm");
            }
            else if (Platform.instance().isMacOS())
            {
                Runtime.getRuntime().exec("help/bcd/mac/JavaHelp/launcher.bat RO");
            }
        }
        catch (IOException e)
        {
            Toolkit.getDefaultToolkit().beep();
        }
    }
    /**
     * One shared instance, so dialogs can attach the same listener instead of building a new
     * action.
     */
    public static final LaunchHelpAction INSTANCE = new LaunchHelpAction();
}
