package com.selbetia.http.ssl;

import java.net.Socket;
import java.util.Map;

/**
 * Chooses a key alias out of a map of candidate private key chains.
 */
public interface KeyAliasChooser
{
	/**
	 * Choose an alias from the given key aliases.
	 *
	 * @param aliases    Aliases to choose from
	 * @param httpSocket The socket instance being used.
	 * @return chosen alias
	 */
	String chooseAlias(Map<String, PrivateKeyChain> aliases, Socket httpSocket);
}
