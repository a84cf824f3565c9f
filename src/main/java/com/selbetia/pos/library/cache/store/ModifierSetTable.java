/*
 * Keeps modifier sets in the MODIFIERSETS table and builds the combined list of items that one set
 * offers. toContentValues and fromCursor convert between ModifierSetResponseDto and a table row.
 * replaceAll clears the table and inserts a new list while holding dbLock. queryUnionModifiers
 * joins modifiers and products to their association tables and returns one cursor of both, ordered
 * by ORDINAL. toUnionModifier turns each row of that cursor into a UnionModifier. The rows it
 * joins are the ones written by ModifierTable, ModifierSetModifierAssnTable and
 * ModifierSetProductAssnTable.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.domainobjects.UnionModifier;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.GlyphType;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetResponseDto;

import java.util.Date;
import java.util.List;

/**
 * Data access class for the ModifierSets db table
 */
public class ModifierSetTable extends BaseDao {
	private static final String TAG = ModifierSetTable.class.getName();

	public ModifierSetTable(final Context context) {
		super(context);
	}

	public ContentValues toContentValues(final ModifierSetResponseDto model) {
		final int id = model.getId();
		// The revision date must be non-null. Its epoch milliseconds are wrapped back into a Date
		// by fromCursor.
		final long revisionDateTime = model.getRevisionDateTime().getTime();
		final String name = model.getName();
        final int color = model.getColor();
		final String glyph = model.getGlyph();
        // A null glyph type or print type is stored as 0, and fromCursor passes that 0 straight to
        // the matching fromKey.
        final int glyphTypeId = model.getGlyphType() != null ? model.getGlyphType().key : 0;
        final boolean isRequired = model.isRequired();
        final boolean isSingleSelect = model.isSingleSelect();
        // The price is stored as text through decimalToString and read back through
        // stringToDecimal, both here in fromCursor and in toUnionModifier.
        final String unitPrice = decimalToString(model.getUnitPrice());
        final int printTypeId = model.getModifierPrintType() != null ? model.getModifierPrintType().key : 0;

		final ContentValues initialValues = new ContentValues();
		initialValues.put("ID", Integer.valueOf(id));
		initialValues.put("REVISIONDATETIME", Long.valueOf(revisionDateTime));
		initialValues.put("NAME", name);
        initialValues.put("COLOR", Integer.valueOf(color));
		initialValues.put("GLYPH", glyph);
        initialValues.put("GLYPHTYPEID", Integer.valueOf(glyphTypeId));
		initialValues.put("ISREQUIRED", Boolean.valueOf(isRequired));
        initialValues.put("ISSINGLESELECT", Boolean.valueOf(isSingleSelect));
        initialValues.put("UNITPRICE", unitPrice);
        initialValues.put("PRINTTYPEID", Integer.valueOf(printTypeId));
		return initialValues;
	}

	public ModifierSetResponseDto fromCursor(final Cursor cursor) {
		final ModifierSetResponseDto modSet = new ModifierSetResponseDto();

		// Matches the cursor's own column names, so a partial projection fills only the fields it
		// contains.
		for(final String sColumnName : cursor.getColumnNames()) {
			if (sColumnName.equals("ID")) {
				modSet.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			}
			else if (sColumnName.equals("REVISIONDATETIME")) {
				modSet.setRevisionDateTime(new Date(cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"))));
			}
			else if (sColumnName.equals("NAME")) {
				modSet.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			}
			else if (sColumnName.equals("COLOR")) {
				modSet.setColor(cursor.getInt(cursor.getColumnIndex("COLOR")));
			}
			else if (sColumnName.equals("GLYPH")) {
				modSet.setGlyph(cursor.getString(cursor.getColumnIndex("GLYPH")));
			}
            else if (sColumnName.equals("GLYPHTYPEID")) {
                modSet.setGlyphType(GlyphType.fromKey(cursor.getInt(cursor.getColumnIndex("GLYPHTYPEID"))));
            }
			else if (sColumnName.equals("ISREQUIRED")) {
				modSet.setRequired(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISREQUIRED"))));
			}
            else if (sColumnName.equals("ISSINGLESELECT")) {
                modSet.setSingleSelect(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISSINGLESELECT"))));
            }
            else if (sColumnName.equals("UNITPRICE")) {
                modSet.setUnitPrice(stringToDecimal(cursor.getString(cursor.getColumnIndex("UNITPRICE"))));
            }
            else if (sColumnName.equals("PRINTTYPEID")) {
                modSet.setModifierPrintType(ModifierPrintType.fromKey(cursor.getInt(cursor.getColumnIndex("PRINTTYPEID"))));
            }
		}

		return modSet;
	}

    /**
     * Reads rows from the cursor that queryUnionModifiers returns. The names matched below are the
     * aliases chosen in that query, so renaming an alias there needs the same change here.
     */
    public UnionModifier toUnionModifier(final Cursor cursor) {
        final UnionModifier model = new UnionModifier();

        for(final String columnName : cursor.getColumnNames()) {
            if (columnName.equals("ID")) {
                model.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            }
            else if (columnName.equals("NAME")) {
                model.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            }
            else if (columnName.equals("UNITPRICE")) {
                model.setUnitPrice(stringToDecimal(cursor.getString(cursor.getColumnIndex("UNITPRICE"))));
            }
            else if (columnName.equals("ASSN_UNITPRICE")) {
                // Both joined tables have a UNITPRICE column. The query aliases the association's
                // price to ASSN_UNITPRICE so it stays separate from the item's own price.
                model.setAssnUnitPrice(stringToDecimal(cursor.getString(cursor.getColumnIndex("ASSN_UNITPRICE"))));
            }
            else if (columnName.equals("ORDINAL")) {
                model.setOrdinal(cursor.getInt(cursor.getColumnIndex("ORDINAL")));
            }
            else if (columnName.equals("ISDEFAULT")) {
                model.setDefault(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISDEFAULT"))));
            }
            else if (columnName.equals("ENABLEAMOUNTTIMEOFUSE")) {
                model.setEnableAmountTimeOfUse(intToBoolean(cursor.getInt(cursor.getColumnIndex("ENABLEAMOUNTTIMEOFUSE"))));
            }
            else if (columnName.equals("CACHE_UNION_ISPRODUCT")) {
                // This flag tells which half of the union a row came from. ModifierTable writes
                // false here for every modifier.
                model.setProduct(intToBoolean(cursor.getInt(cursor.getColumnIndex("CACHE_UNION_ISPRODUCT"))));
            }
        }

        return model;
    }

	/**
	 * Replaces the dataset with new modifierSets.
	 * Deletes existing records from db
	 * @param modifierSets can't be null
	 * @return true when the dataset is replaced successfully
	 * @throws IllegalArgumentException when modifierSets is null
	 */
	public boolean replaceAll(final List<ModifierSetResponseDto> modifierSets) {
		boolean success = false;

		synchronized (dbLock) {
			if (modifierSets == null) {
				throw new IllegalArgumentException("List<ModifierSetResponseDto> can't be null");
			}

			//delete records
			openDatabase();
			// The old rows are removed before the transaction starts. An empty list leaves the
			// table empty and returns true.
			this.database.delete("MODIFIERSETS", null, null);

			try {
				this.database.beginTransaction();

				//insert all records
				for(final ModifierSetResponseDto model : modifierSets) {
					final ContentValues initialValues = toContentValues(model);
					// A failing insert throws to the catch and skips setTransactionSuccessful.
					// endTransaction then rolls back the inserts, and the method returns false.
					this.database.insertOrThrow("MODIFIERSETS", null, initialValues);
				}

				this.database.setTransactionSuccessful();
				success = true;
			}
			catch (final Exception e) {
				PosLogger.logThrowableWithTag(TAG, e);
			}
			finally {
				this.database.endTransaction();
			}

			onClose();
		}

		return success;
	}

    /**
     * Queries the modifiers and products of a modifier set as one list, ordered by ORDINAL
     * @param modifierSetId modifier set identifier
     * @return cursor over the union of modifiers and products
     */
    public Cursor queryUnionModifiers(final int modifierSetId) {
        // Both selects list the same nine columns in the same order, because a SQL UNION pairs
        // columns by position and takes its result names from the first select.
        final StringBuilder queryBuilder = new StringBuilder();
        // UNION, not UNION ALL, so a row identical in all nine columns appears once. The trailing
        // order by ORDINAL sorts the merged result, which lets modifiers and products interleave
        // by their association ordinal.
        queryBuilder.append("select ")
                .append(
                        TextUtils.join(",", new String[] {
                                qualifyColumn("MODIFIERS", "ROWID AS _id"),
                                aliasColumn("MODIFIERS", "ID", "ID"),
                                aliasColumn("MODIFIERS", "NAME", "NAME"),
                                aliasColumn("MODIFIERS", "UNITPRICE", "UNITPRICE"),
                                aliasColumn("MODIFIERSETMODIFIERASSNS", "UNITPRICE", "ASSN_UNITPRICE"),
                                aliasColumn("MODIFIERSETMODIFIERASSNS", "ORDINAL", "ORDINAL"),
                                aliasColumn("MODIFIERSETMODIFIERASSNS", "ISDEFAULT", "ISDEFAULT"),
                                aliasColumn("MODIFIERS", "ENABLEAMOUNTTIMEOFUSE", "ENABLEAMOUNTTIMEOFUSE"),
                                aliasColumn("MODIFIERS", "CACHE_UNION_ISPRODUCT", "CACHE_UNION_ISPRODUCT")
                        })
                )
                .append(" from MODIFIERS ")
                .append(buildJoinCondition("MODIFIERSETMODIFIERASSNS", qualifyColumn("MODIFIERS", "ID"), qualifyColumn("MODIFIERSETMODIFIERASSNS", "MODIFIERID")))
                .append(" where ")
                .append(qualifyColumn("MODIFIERSETMODIFIERASSNS", "MODIFIERSETID"))
                .append("=?")

                .append(" union select ")
                .append(
                        TextUtils.join(",", new String[] {
                                qualifyColumn("PRODUCTS", "ROWID AS _id"),
                                aliasColumn("PRODUCTS", "ID", "ID"),
                                aliasColumn("PRODUCTS", "NAME", "NAME"),
                                aliasColumn("PRODUCTS", "UNITPRICE", "UNITPRICE"),
                                aliasColumn("MODIFIERSETPRODUCTASSNS", "UNITPRICE", "ASSN_UNITPRICE"),
                                aliasColumn("MODIFIERSETPRODUCTASSNS", "ORDINAL", "ORDINAL"),
                                aliasColumn("MODIFIERSETPRODUCTASSNS", "ISDEFAULT", "ISDEFAULT"),
                                aliasColumn("PRODUCTS", "ENABLEAMOUNTTIMEOFUSE", "ENABLEAMOUNTTIMEOFUSE"),
                                aliasColumn("PRODUCTS", "CACHE_UNION_ISPRODUCT", "CACHE_UNION_ISPRODUCT")
                        })
                )
                .append(" from PRODUCTS ")
                .append(buildJoinCondition("MODIFIERSETPRODUCTASSNS", qualifyColumn("PRODUCTS", "ID"), qualifyColumn("MODIFIERSETPRODUCTASSNS", "PRODUCTID")))
                .append(" where ")
                .append(qualifyColumn("MODIFIERSETPRODUCTASSNS", "MODIFIERSETID"))
                .append("=?")

                .append(" order by ORDINAL");

        // The query has two ? placeholders, one per select, so the ID is bound twice. For
        // modifierSetId 12, args is {"12","12"} and both halves filter on set 12.
        final String[] args = new String[] {
                String.valueOf(modifierSetId),
                String.valueOf(modifierSetId)
        };

        // Unlike replaceAll, this neither takes dbLock nor calls openDatabase or onClose. The
        // returned cursor stays open, and the caller must close it.
        return rawQuery(queryBuilder.toString(), args);
    }
}
