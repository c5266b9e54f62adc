/*
 * Wraps the number of comments in a single value.
 */
package by.melvono.core.data.comments;

public class CommentsMeta {
    
    private int mCount;

    public CommentsMeta(int count){
        mCount = count;
    }
    
    public  int getCount(){
        return mCount;
    }
}
