package com.syrerio.twg.tier;

import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGTask;
import com.syrerio.twg.engine.TWGTaskActivation;
import com.syrerio.twg.engine.TWGTaskServer;
import com.syrerio.twg.libs.BadServiceNodeImplException;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.CommandReceivedListener;
import com.syrerio.twg.libs.PasswordBasedCipher;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeClosedException;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.log.TWGRas;

import java.io.ObjectStreamException;
import java.io.UnsupportedEncodingException;

/**
 * TierTaskServer is the task server of the tier tasks. It creates the
 * service node and handles the commands that are sent to it.
 */

public class TierTaskServer implements CommandReceivedListener, TWGTaskServer
{
	public static final int CREATE_MO_TIER0 = 0;
	public static final int CREATE_MO_TIER1 = 1;
	public static final int GET_DISCOVERY_SETTINGS = 2;
	public static final int SET_DISCOVERY_SETTINGS = 3;
	public static final int GET_TIER_ACCESS = 4;
	public static final int CREATE_SYSTEM = 5;
	public static final int FIND_BY_UID = 6;
	public static final int FIND_BY_FINGERPRINT = 7;
	public static final int FIND_BY_ADDRESS_INFO = 8;
	public static final int CREATE_MO_TIER2 = 9;

	// Name of class to be used to create servicenode implementation object
	public static final String SERVER_CLASS = "com.syrerio.twg.tier.TierTaskServer";

	// Define constants
	private static final String UTF_8 = "UTF-8";

	// SericeNode object
	private ServiceNode serviceNode;

	// Used to keep the worker thread alive until it's shut down
	private volatile boolean keepGoing = true;

	// =================================================
	// The serverActivate function starts the task.
	// =================================================
	public boolean serverActivate(TWGTask task)
	{
		boolean rc = true;

		if (TWGRas.isTraceTIER)
			TWGRas.entry(72057594037927936L, "tier serverActivate entry");

		// Any of the three service node exceptions, or Create() returning false, makes activation
		// report false.
		try
		{
			serviceNode = new ServiceNode(SERVER_CLASS, false);
			serviceNode.RegisterDefaultCommandListener(this);

			if (serviceNode.Create() == false)
				rc = false;
		}
		catch (BadServiceNodeImplException e)
		{
			rc = false;
		}
		catch (ServiceNodeClosedException e)
		{
			rc = false;
		}
		catch (ServiceNodeException e)
		{
			rc = false;
		}

		if (TWGRas.isTraceTIER)
			TWGRas.exit(72057594037927936L, "tier serverActivate exit");

		return rc;
	}

	// =================================================
	// The serverDeactivate function turns off the task.
	// =================================================
	public void serverDeactivate()
	{
		if (TWGRas.isTraceTIER)
			TWGRas.entry(72057594037927936L, "tier serverDeactivate entry");

		// Cleared first so that run() leaves its loop. The field is volatile, so the worker thread
		// sees the change.
		keepGoing = false;

		try
		{
			serviceNode.DeregisterDefaultCommandListener();
			try
			{
				serviceNode.Close();
			}
			catch (ServiceNodeException se)
			{
			} // Ignore ServiceNodeException on Close
		}
		catch (NullPointerException e)
		{
		} // Ignore any errors, which would indicate that serviceNode was not yet defined

		if (TWGRas.isTraceTIER)
			TWGRas.exit(72057594037927936L, "tier serverDeactivate exit");
	}

	/**
	 * 0 is returned for every activation, and no per-subtask state is kept.
	 */
	public int subtaskActivate(TWGTaskActivation act)
	{
		return 0;
	}

	public void subtaskDeactivate(TWGTaskActivation act)
	{
	}

	// =================================================
	// The run function contains the implementation of the thread.
	// =================================================
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		try
		{
			// Renaming the thread is optional, so a security refusal is ignored.
			if (thisThread != null)
				thisThread.setName("TierTaskServer");
		}
		catch (SecurityException e)
		{
		}

		while (keepGoing)
		{
			// Only a closed service node ends the loop. Other service node errors and interrupts
			// are logged, and processing resumes.
			try
			{
				serviceNode.ProcessCommands();
			}
			catch (ServiceNodeClosedException snce)
			{
				keepGoing = false;
				TWGRas.error(72057594037927936L, "TierTaskServer ServiceNodeClosedException", snce);
			}
			catch (ServiceNodeException sne)
			{
				TWGRas.error(72057594037927936L, "TierTaskServer ServiceNodeException", sne);
			}
			catch (InterruptedException ie)
			{
				TWGRas.error(72057594037927936L, "TierTaskServer InterruptedException", ie);
			}
		}
	}

	// =================================================
	// The commandReceived event contains the implementation of the
	// commands that are sent to this task serverside service.
	// =================================================
	public boolean CommandReceived(ServiceNode serviceNode, Command command)
	{
		TWGManagedObject tmo;
		TieredManagedObject tiermo;

		TWGRas.debug(4L, "TierTaskServer commandReceived " + (int)command.CommandCode());

		// Codes not listed, including the three CREATE_MO_TIER codes, reach the default case and
		// are ignored. The method returns true for every code.
		switch ((int)command.CommandCode())
		{
		case GET_TIER_ACCESS:
			try
			{
				// Input parm 0 must be a Long object id. An id that finds no object, or finds one
				// that is not tiered, leaves the command without output.
				final Long requestedoid = (Long)command.GetObjectFromInputParm(0);
				tmo = (TWGManagedObject)TWGManagedObject.FindObject(requestedoid);
				if (tmo instanceof TieredManagedObject)
				{
					tiermo = (TieredManagedObject)tmo;

					String username = tiermo.getUsername();
					char[] password = tiermo.getPassword();
					// Without a user or a password from CTS there is nothing to send back.
					if (username == null || password == null)
						break;

					char seed[] = { 'p', 'l', 'a', 'c', 'e', 'h', 'l', 'd'};
					byte[] enUsrBytes = null;
					byte[] enPwdBytes = null;

					byte[] usrBytes = username.getBytes(UTF_8);
					enUsrBytes = PasswordBasedCipher.encrypt(usrBytes, 0, usrBytes.length, seed);

					String pwdString = new String(password);
					byte[] pwdBytes = pwdString.getBytes(UTF_8);
					// Only the reference is dropped. A String cannot be overwritten, so its
					// characters stay in memory until it is collected.
					pwdString = null;
					enPwdBytes = PasswordBasedCipher.encrypt(pwdBytes, 0, pwdBytes.length, seed);

					// Both values are encrypted with the same seed, which is overwritten with
					// spaces once both are done.
					for (int i = 0; i < seed.length; i++)
					{
						seed[i] = ' ';
					}
					seed = null;

					// Output parms always go in the same order: encrypted username, encrypted
					// password, then the key pair. They are added only when both encryptions gave
					// a result. On any earlier exit the command carries no output parms.
					if (enUsrBytes != null && enPwdBytes != null)
					{
						command.AddObjectAsOutputParm(enUsrBytes);
						command.AddObjectAsOutputParm(enPwdBytes);
						command.AddObjectAsOutputParm(tiermo.getSSHKeyPair());
					}
				}
			}
			catch (ObjectStreamException ose)
			{
			}
			catch (ClassNotFoundException cnfe)
			{
			}
			catch (UnsupportedEncodingException uee)
			{
			}
			// The exceptions above are raised while reading the input parm or encoding text,
			// before any output is added, so a failed request returns no output parms.
			break;
// these messages are handled by Tier0ManagedObjectFactory
		case GET_DISCOVERY_SETTINGS:
		case SET_DISCOVERY_SETTINGS:
		case CREATE_SYSTEM:
		case FIND_BY_UID:
		case FIND_BY_FINGERPRINT:
		case FIND_BY_ADDRESS_INFO:
			Tier0ManagedObjectFactory.getFactory().serverCommandReceived(command);
			break;

		default:

			break;
		}
		return true;
	}
}
