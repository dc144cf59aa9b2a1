package app.ui.component;

import java.util.Comparator;

final class PriorityComparator implements Comparator
{


	@Override
	public int compare( Object o1, Object o2 )
	{
		final Entity e1 = ( Entity )o1;
		final Entity e2 = ( Entity )o2;
		
		// Higher priority sorts first; subtracting assumes the two priorities differ by less than
		// the int range.
		int delta = e2.getPriority() - e1.getPriority();
		
		// same priority: sort by order
		if( delta == 0 ) {
			// same order: higher index first
			return e1.order == e2.order ? e2.index - e1.index : e1.order - e2.order ;
		}
		
		return delta;
		

	}
	


}
