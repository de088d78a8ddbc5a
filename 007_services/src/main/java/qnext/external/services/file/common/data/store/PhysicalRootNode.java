/*
 * Tree store rooted at VirtualPath.ROOT whose root holds a plain resource named PhysicalPRoot.
 */
package qnext.external.services.file.common.data.store;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.ResourceFactory;

class PhysicalRootNode extends TreeResourceStore
{
	public PhysicalRootNode()
	{
		super(VirtualPath.ROOT, ResourceFactory.createResource("PhysicalPRoot"));
	}
}
