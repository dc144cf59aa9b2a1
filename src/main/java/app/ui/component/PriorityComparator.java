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
		
		// same layer: sort by top
		if( delta == 0 ) {
			// same top: higher left first, as in ComponentOrder
			return e1.top == e2.top ? e2.left - e1.left : e1.top - e2.top ;
		}
		
		return delta;
		

	}
	


}
