/*
 * A package-private parent of the airdrop conditions; it adds only an empty constructor to the
 * shared helpers.
 */
package com.dalralix.zombiesrun2.fml.functions.airdrop;

import com.dalralix.zombiesrun2.fml.functions.AbstractFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.FMLFunction;

abstract class AirdropFMLFunction extends AbstractFMLFunction implements FMLFunction {
	public AirdropFMLFunction() {}
}
