// Stand-in of the form platform: a grid; its state holds the focus row, the selected rows and
// the view type.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Control {
	public final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
	private GridState state = new GridState();

	public AbstractGrid(String key) {
		super(key);
	}

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	public GridState getEntryState() {
		return state;
	}

	public void clearEntryState() {
		state = new GridState();
	}

	/**
	 * In this stub only the local state changes; the platform's grid also has the client select
	 * these rows.
	 */
	public void selectRows(int[] rows, int focusRow) {
		state.selectedRows = rows.clone();
		state.focusRow = focusRow;
	}

	public static class GridState {
		private int focusRow = -1;
		private int[] selectedRows = new int[0];
		private EntryViewType entryViewType = EntryViewType.GridView;

		public int getFocusRow() {
			return focusRow;
		}

		public int[] getSelectedRows() {
			return selectedRows;
		}

		public void selectRow(int row) {
			selectedRows = new int[] { row };
			focusRow = row;
		}

		public EntryViewType getEntryViewType() {
			return entryViewType;
		}

		public void setEntryViewType(EntryViewType entryViewType) {
			this.entryViewType = entryViewType;
		}
	}
}
