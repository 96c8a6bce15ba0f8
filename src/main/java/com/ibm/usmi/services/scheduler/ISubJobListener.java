package com.ibm.usmi.services.scheduler;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * A listener that is notified about jobs
 * that were created for subtasks.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface ISubJobListener extends IJobListener {

	/**
	 * A job activation was created for a subtask.
	 * Both an {@link IJobActivation} object and an
	 * {@link ISubJobActivation} object are provided
	 * as parameters.
	 *
	 * @param activation The job for which subtask jobs are being created.
	 * @param subJobActivation The job created for a subtask.
	 */
	public void subjobActivationCreated(IJobActivation activation,
			ISubJobActivation subJobActivation);

}
