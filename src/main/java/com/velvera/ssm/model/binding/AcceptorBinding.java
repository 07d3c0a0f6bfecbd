/*
 * Walks each acceptor object in the model context and completes it from its own config: it gives
 * it the context, looks up its agent and trust keystores by name among the keystore objects, and
 * resolves its listening address. The address is tried first as a host name or IP literal and then
 * as a network interface display name, and if both fail the whole bind stops.
 */
package com.velvera.ssm.model.binding;

import com.velvera.ssm.common.net.NetUtils;
import com.velvera.ssm.config.agent.IAcceptorConfig;
import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.IKeystoreObject;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
* The Class AcceptorBinding. 
*  
* <ul> 
* <li>Binds AgentKeystore and TrustKeystore to each Acceptor.</li> 
* <li>Defines PM's listening address for each Acceptor.</li> 
* </ul> 
*/
public class AcceptorBinding implements IModelBinding {
	private static Logger logger = LoggerFactory.getLogger(AcceptorBinding.class);

	@Override
	public void bind(IModelContext aModelContext, IErrorCollector aCollector) {
		logger.info("Binding acceptor...");
		Iterator<IAcceptorObject> iter = aModelContext.getObjects(IAcceptorObject.class).iterator();

		while (iter.hasNext()) {
			IAcceptorObject acceptorObj = iter.next();
			acceptorObj.setContext(aModelContext);

			// Attach AgentKeystore and TrustKeystore to acceptor.
			IAcceptorConfig acceptcfg = acceptorObj.getConfig();
			String agentKeystoreName = acceptcfg.getAgentKeystore();

			// A keystore name is optional; when it is null that keystore is simply not set, and no
			// lookup is made.
			if (null != agentKeystoreName) {
				acceptorObj.setAgentKeystore(aModelContext.getObject(IKeystoreObject.class, agentKeystoreName));
			}

			String trustKeystoreName = acceptcfg.getTrustKeystore();

			if (null != trustKeystoreName) {
				acceptorObj.setTrustKeystore(aModelContext.getObject(IKeystoreObject.class, trustKeystoreName));
			}

			String address = acceptcfg.getAddress();

			// A null or empty address leaves the acceptor's address untouched, so no lookup of
			// either kind happens.
			if (null != address && address.length() > 0) {

				try {
					acceptorObj.setAddress(InetAddress.getByName(address));
				} catch (UnknownHostException e) {

					// Not a host name or IP; try it as a network interface display name
					try {
						acceptorObj.setAddress(NetUtils.getIpByNICDisplayName(address));
					} catch (SocketException e1) {

						// The thrown exception wraps the host-name failure e, not the interface
						// failure e1, and it ends the loop, so any acceptors still left in the
						// iterator are not bound.
						throw new RuntimeException(e);
					}
				}
			}
		}

		logger.info("\tBound {} acceptor.", aModelContext.getObjects(IAcceptorObject.class).size());
	}
}
