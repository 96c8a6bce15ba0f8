/*
 * Stand-in for the engine's command-line discovery provider of systems managed objects; it holds
 * nothing here.
 */
package com.syrerio.twg.engine;

public class CLISystemsMODiscoveryProvider {
}
