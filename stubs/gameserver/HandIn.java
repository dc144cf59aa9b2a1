/*
 * Stand-in for the game's server (not a rebuilt server): handing in what a quest asks for. At the
 * quest's NPC, the quest pick on a step that asks for items opens the hand-in window (S:45 2);
 * the items put in it (T10) are taken and count towards the step, which is done once enough are
 * in (S:78).
 */
package gameserver;

import gameserver.Model.Hero;
import gameserver.Model.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class HandIn {
	private HandIn() {
	}

	/** The quest pick on a step that asks for items: S:45 {2}, the client's StorageWindow. */
	static void open(Session s) {
		s.send(new Wire.Out(45).b(2));
	}

	/**
	 * T10 {u8 n, n x i16 bag slot}: the items handed in. Only the item the step asks for is taken
	 * (each slot's whole stack, S:119); anything else refuses the lot.
	 */
	static void handIn(Session s, Wire.In f) throws IOException {
		Hero h = s.hero;
		List<Integer> slots = new ArrayList<>();
		for (int n = f.ub(); n > 0; n--) {
			slots.add(f.s());
		}
		int[] step = Play.step(h);
		if (step == null || step[0] != 2) {
			s.notice("Nothing is asked for now.");
			return;
		}
		for (int k : slots) {
			Item it = Goods.at(h, Model.BAG, k);
			if (it == null || it.id != step[2]) {
				s.notice("Hand in only what is asked for.");
				return;
			}
		}
		int given = 0;
		for (int k : slots) {
			Item it = h.box[Model.BAG][k];
			if (it != null) {
				given += it.amount;
				h.box[Model.BAG][k] = null;
				Goods.slot(s, 109, Model.BAG, k);
			}
		}
		h.questCount += given;
		if (h.questCount >= step[6]) {
			h.questStep++;
			h.questCount = 0;
		}
		Play.quest(s);
	}
}
