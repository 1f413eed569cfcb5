package com.taldenor.mycity.core.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * Extends this class to represents your own types of category in your app.
 * <p/>
 * A {@link AbstractCategoryItem} has an identifier, a type, an optional parent, optional subcategories and the elements it contains.
 * Categories are compared by title; with equal titles, root categories come first, then the lower id.
 *
 * @param <T>
 * @param <U>
 */
public abstract class AbstractCategoryItem<T extends AbstractCategoryItem, U extends AbstractCategorizedItem> extends AbstractTranslatedItem<AbstractJsonStruct.AbstractObject.Category> implements Comparable<AbstractCategoryItem> {

    /**
     * Constants match category identifier strings. An order of -1 means no explicit order was
     * given, and only OT has an image name.
     */
    public enum IDENTIFIER {
        NONE("none"),
        PARENT_OTHER("parent_other"),
        PARENT_CULTURE("parent_culture", 20),
        PARENT_OUTDOOR("parent_outdoor", 30),
        PARENT_EVENTS("parent_events"),
        PARENT_SHOPPING("parent_shopping"),
        PARENT_WELLNESS("parent_wellness"),
        PARENT_INFORMATIONS("parent_informations"),
        PARENT_CATHERING("parent_catering", 10),
        PARENT_SPORTS("parent_sports", 0),
        PARENT_VISITS("parent_visits"),
        OT("ots", 70, "point-i")
        ;

        private final String mIdentifier;
        private final int mOrder;
        private final String mImageName;

        IDENTIFIER(String id) {
            this(id, -1);
        }

        IDENTIFIER(String id, int order) {
            this(id, order, null);
        }

        IDENTIFIER(String id, int order, String imageName) {
            mIdentifier = id;
            mOrder = order;
            mImageName = imageName;
        }

        /**
         * Returns null for a null, empty or unknown identifier, while get() returns NONE instead.
         */
        public static IDENTIFIER getFromIdentifier(String id) {
            if (id != null && !id.equals("")) {
                for (IDENTIFIER i : IDENTIFIER.values()) {
                    if (i.mIdentifier.equals(id)) {
                        return i;
                    }
                }
            }
            return null;
        }

        public static IDENTIFIER get(String id) {
            for (IDENTIFIER i : IDENTIFIER.values()) {
                if (i.mIdentifier.equals(id)) {
                    return i;
                }
            }
            return NONE;
        }

        public int getOrder() {
            return mOrder;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        @Nullable
        public String getImageName() {
            return mImageName;
        }

        @Override
        public String toString() {
            return mIdentifier;
        }

    }

    /**
     * The identifier of the current category
     */
    protected String mIdentifier;

    /**
     * The type of the current category
     */
    private int mType;

    /**
     * Type value of event categories
     */
    public static final int TYPE_EVENT = 1;

    /**
     * The parent object of the current category, null if none exists
     */
    private T mParent;

    /**
     * Subcategories of the current category, null if none was added
     */
    private Set<T> mSubcategories;

    /**
     * Elements directly contained in the current {@link AbstractCategoryItem}
     */
    private Set<U> mElements;

    /**
     * Creates a new {@link AbstractCategoryItem} from a category coming from the server.
     *
     * @param jsonCategory {@link AbstractJsonStruct.AbstractObject.Category} coming from the server
     */
    <C extends AbstractJsonStruct.AbstractObject.Category> AbstractCategoryItem(C jsonCategory) {
        super(jsonCategory);

        // Type and identifier come from the server category. The id/title constructor below sets
        // no identifier.
        mType = jsonCategory.getType();
        mIdentifier = jsonCategory.getIdentifier();
    }

    AbstractCategoryItem(int id, String title, int type) {
        super(id, title);
        mType = type;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public T getParent() {
        return mParent;
    }

    /**
     * Sets the parent category of this {@link AbstractCategoryItem}
     *
     * @param parent parent category of this {@link AbstractCategoryItem}
     */
    protected void setParent(T parent) {
        mParent = parent;
    }

    /**
     * Adds a subcategory for this category and sets this category as its parent.
     *
     * @param category {@link AbstractCategoryItem} subcategory to add at this category
     */
    public void addSubcategory(T category) {
        // A null category is ignored. The set is created on first use, so getSubcategories returns
        // null until a subcategory has been added.
        if (category != null) {
            if (mSubcategories == null) {
                mSubcategories = new HashSet<T>();
            }
            mSubcategories.add(category);
            // Setting the parent makes the added category non-root. It is not removed from any
            // previous parent's set.
            category.setParent(this);
        }
    }

    /**
     * Same as {@link #addSubcategory(AbstractCategoryItem)}
     */
    public void addSubCategory(T category) {
        addSubcategory(category);
    }

    /**
     * Return all subcategories of the {@link AbstractCategoryItem}
     *
     * @return all subcategories of the {@link AbstractCategoryItem}
     */
    public Set<T> getSubcategories() {
        return this.mSubcategories;
    }

    /**
     * Same as {@link #getSubcategories()}
     *
     * @return all subcategories of the {@link AbstractCategoryItem}
     */
    public Set<T> getSubCategories() {
        return getSubcategories();
    }

    /**
     * Indicates whether current {@link AbstractCategoryItem} has some subcategories or not. Returns true if {@link #mSubcategories} is not empty, false otherwise
     *
     * @return true if {@link #mSubcategories} is not empty, false otherwise
     */
    public boolean hasSubcategories() {
        return this.mSubcategories != null && this.mSubcategories.size() > 0;
    }

    /**
     * Same as {@link #hasSubcategories()}
     *
     * @return true if {@link #mSubcategories} is not empty, false otherwise
     */
    public boolean hasChildren() {
        return hasSubcategories();
    }

    /**
     * Indicates whether current category is a root one.  Returns true if {@link #mParent} is null, false otherwise
     *
     * @return true if {@link #mParent} is null, false otherwise
     */
    public boolean isRoot() {
        return mParent == null;
    }

    /**
     * Returns the root category of this category. If {@link #isRoot()} returns true, we return this category, otherwise we return the
     * root category of the parent.
     *
     * @return root category of this category
     */
    public T getRoot() {
        // Walks up the parent chain recursively, so the chain must not contain a cycle.
        if (mParent == null) {
            return (T) this;
        } else {
            return (T) mParent.getRoot();
        }
    }

    /**
     * Add an element in the internal set, sorted by the natural order of the elements
     *
     * @param element element to add in the set
     */
    public void addElement(U element) {
        // A new set is also created when the current one is empty. Elements are ordered by their
        // own compareTo, so two elements with the same id are kept only once.
        if (this.mElements == null || this.mElements.isEmpty()) {
            mElements = new TreeSet<U>();
        }
        this.mElements.add(element);
    }

    /**
     * Returns a {@link Set} of the elements of this category sorted by {@param sort}, optionally with the elements of the subcategories
     *
     * @param sort          {@link Comparator} used to sort the elements
     * @param addSubElement boolean to indicate if we have to also take subcategory elements or no
     * @return a {@link Set} of elements sorted by {@param sort}
     */
    public Set<U> getElements(Comparator<U> sort, boolean addSubElement) {
        // Elements that the given comparator sees as equal are kept once. Subcategory elements are
        // added first, so on such a tie they are the ones kept.
        Set<U> elements = new TreeSet<U>(sort);

        if (addSubElement) {
            elements.addAll(getSubcategoriesElements(sort));
        }
        if (mElements != null) {
            elements.addAll(mElements);
        }
        return elements;
    }

    /**
     * Returns all elements of the subcategories, each with the elements of its own subcategories
     *
     * @param sort Sort filter for sort elements, a {@link Comparator}
     * @return a total list of the elements
     */
    public Set<U> getSubcategoriesElements(Comparator<U> sort) {
        Set<U> elements = new TreeSet<U>(sort);

        if (mSubcategories != null && !mSubcategories.isEmpty()) {
            for (T cat : this.mSubcategories) {
                // getElements(sort, true) recurses, so elements of every level below are included.
                elements.addAll(cat.getElements(sort, true));
            }
        }

        return elements;
    }

    /**
     * Returns the identifier of the category
     *
     * @return the identifier of the category
     */
    @NonNull
    public String getIdentifier() {
        return this.mIdentifier;
    }

    /**
     * Returns the number of elements contained in this category, or in its subcategories if it has some
     *
     * @return the number of elements contained in this category
     */
    public int size() {
        // If any subcategory exists, only subcategories are counted and this category's own
        // elements are ignored. For example, 2 own elements plus one subcategory with 3 gives 3.
        if (mSubcategories != null && !mSubcategories.isEmpty()) {
            int count = 0;
            for (T c : mSubcategories) {
                count += c.size();
            }
            return count;
        } else if (mElements != null) {
            return mElements.size();
        }
        return 0;
    }

    @Override
    public int compareTo(@NotNull AbstractCategoryItem another) {
        if (mId == another.mId) {
            return 0;
        } else {
            // With equal titles, a root category sorts before a child one, then the lower id first.
            int compare = getTitle().compareTo(another.getTitle());
            if (compare == 0) {
                if (this.isRoot() != another.isRoot()) {
                    compare = this.isRoot() ? -1 : 1; // A root is before a child
                } else {
                    compare = mId < another.mId ? -1 : 1; // The lower id is before
                }
            }

            return compare;
        }
    }

    @Override
    public String toString() {
        // For example "Culture > Museums" for a child category, or just "Culture" for a root.
        return (mParent != null ? mParent.getTitle() + " > " : "") + this.mTitle;
    }

    /**
     * Interface indicates to other that will implements it, that it has a {@link Drawable} icon.
     */
    public interface HasIcon {

        @NonNull
        Drawable getIcon(Context context);

        @Deprecated
        @NonNull
        Drawable getIcon(Resources resources);

        int getIconResourceId();

        @NonNull
        String getContentDescription();
    }

    /**
     * Interface indicates to other that will implements it, that it has a color.
     */
    public interface HasColor {

        int getColor(Context context);

        @Deprecated
        int getColor(Resources resources);

        int getColorResourceId();
    }

    /**
     * Interface indicates to other that will implements it, that it has an identifier.
     */
    public interface HasIdentifier {

        @NonNull
        String getIdentifier();
    }

    /**
     * Interface indicates to other that will implements it, that it contains an integer weight.
     */
    public interface HasWeighing {

        int getWeight();
    }


}
