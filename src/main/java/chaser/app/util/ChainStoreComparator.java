/*
 * Orders products by ascending chain store id, grouping products of one chain together.
 */
package chaser.app.util;

import chaser.app.model.Product;

import java.util.Comparator;

public class ChainStoreComparator implements Comparator<Product> {

	@Override
	public int compare(Product lhs, Product rhs) {
		return (lhs.getChainStoreId() < rhs.getChainStoreId()) ? -1 : (lhs
				.getChainStoreId() == rhs.getChainStoreId()) ? 0 : 1;
	}

}
