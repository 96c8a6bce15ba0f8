package com.ibm.usmi.services.manageableelement;

/**
 * Refers to a manageable element by its id.
 */
public class ManageableElementReference
{
}
