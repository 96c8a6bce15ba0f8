package com.ibm.usmi.client.cas.wsproxy;

/**
 * This class holds both the WSProxy and the pooled object. This class is returned
 * by various api from CASClient. By using this class, the clients will be able to return 
 * the WSProxy to the pool mechanism.
 * 
 * Each client has no longer reference to the WSProxy, then it should return this class on
 * to the client so it can be returned to the pool. It is best right after the clients finish
 * the invocation to the WSProxy.
 */
public class PooledWSProxy {

	/**
	 * The proxy the caller invokes. Callers must stop using it once the pair has been returned to
	 * the pool.
	 */
	private Object wsProxy = null;
	/**
	 * Pool-side handle that the pool needs to take the proxy back; it stays opaque to callers.
	 */
	private Object pooledObject;
	
	/**
	 * Both values are stored exactly as given, with no null checks.
	 */
	public PooledWSProxy(Object proxy, Object pooledobject){
		this.wsProxy = proxy;
		this.pooledObject = pooledobject;
	}
	
	/**
	 * May be null, because the constructor stores whatever proxy it is given.
	 */
	public Object getProxy(){
		return this.wsProxy;
	}
	/**
	 * This is the handle the pool uses when the pair is returned.
	 */
	public Object getPoolObject(){
		return this.pooledObject;
	}
}
