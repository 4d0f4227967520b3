/*
 * Lists every form design together with its name for the default locale in a grid, and returns the
 * entry in the focused row to the form that opened it. afterCreateNewData queries the metadata
 * database, joining the design table with its localized table, and fills the grid in query order.
 * OK returns the focused row's entity id and name as a one-entry map; Cancel closes without
 * returning anything.
 */
package kd.bos.designer.property;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.CultureInfoUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ListEntityPlugin extends AbstractFormPlugin implements RowClickEventListener {
    private static final String ENTITY_ID = "entityid";
    private static final String NUMBER = "number";

    @Override
    public void initialize() {
        // Routes OK and Cancel clicks to click below.
        this.addClickListeners("btnok", "btncancel");
        AbstractGrid grid = this.getView().getControl("formlist");
        grid.addRowClickListener(this);
    }


    public void click(EventObject evt) {

        Control c = (Control) evt.getSource();
        // Keys are compared ignoring case.
        if ("btnok".equalsIgnoreCase(c.getKey())) {
            this.returnData();
        } else if ("btncancel".equalsIgnoreCase(c.getKey())) {
            this.getView().close();
        }
    }

    private void returnData() {

        AbstractGrid grid = this.getView().getControl("formList");
        // With no focused row the index is negative, so OK does nothing and the dialog stays open.
        int row = grid.getEntryState().getFocusRow();
        if (row >= 0) {
            IDataModel model = this.getModel();
            String key = (String) model.getValue(ENTITY_ID, row);
            String name = (String) model.getValue("name", row);
            Map<String, Object> val = new HashMap<>();
            // The value is a one-entry map from entity id to name; a row with entity id E and name
            // N returns {E: N}.
            val.put(key, name);
            Map<String, Object> para = new HashMap<>();
            para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
            para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
            para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
            para.put("value", val);
            this.getView().returnDataToParent(para);
            this.getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        SqlParameter[] params = new SqlParameter[1];
        // The locale id binds to the query's only placeholder.
        params[0] = new SqlParameter(":FLOCALEID", Types.VARCHAR, CultureInfoUtils.getDefaultLCId());
        String sql = "select a.FID, b.FNumber,a.FNAME, b.FMODELTYPE,b.FEntityId from T_META_FORMDESIGN_L a " +
                "inner join T_META_FORMDESIGN b on a.FID = b.FID " +
                "where FLOCALEID = ?";


        List<Map<String, Object>> formList;
        try {
            // Runs on the meta route; the handler maps each result row by column position: 1 id, 2
            // number, 3 name, 4 model type, 5 entity id.
            formList = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<List<Map<String, Object>>>() {
                @Override
                public List<Map<String, Object>> handle(ResultSet rs) throws SQLException {
                    List<Map<String, Object>> list = new ArrayList<>(10);
                    while (rs.next()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", rs.getString(1));
                        map.put("number", rs.getString(2));
                        map.put("name", rs.getString(3));
                        String modelType = rs.getString(4);
                        map.put("modelType", modelType);
                        map.put("entityid", rs.getString(5));
                        // Model types starting with "Mob" are marked isPC false; all others are
                        // marked true.
                        if (modelType.startsWith("Mob")) {
                            map.put("isPC", false);
                        } else {
                            map.put("isPC", true);
                        }
                        list.add(map);
                    }
                    return list;
                }
            });
        } catch (Exception e2) {
            // Any failure is rethrown as a KDException with the SQL error code, with the SQL text
            // added to the message.
            String msg = String.format("error:%s;  sql:%s", e2.getMessage(), sql);
            throw new KDException(e2, BosErrorCode.sQL, msg);
        }

        if (formList.size() > 0) {
            IDataModel model = this.getModel();
            // The loop writes to indexes 0 through n-1 in list order rather than using the
            // returned indexes. Only number, name, model type and entity id are copied to the
            // grid.
            model.batchCreateNewEntryRow("formlist", formList.size());
            int i = 0;
            for (Map<String, Object> form : formList) {
                model.setValue(NUMBER, form.get(NUMBER), i);
                model.setValue("name", form.get("name"), i);
                model.setValue("modeltype", form.get("modelType"), i);
                model.setValue(ENTITY_ID, form.get(ENTITY_ID), i);
                i++;
            }
        }


    }

    public void entryRowClick(RowClickEvent e) {

    }

    public void entryRowDoubleClick(RowClickEvent e) {

    }

}
