/*
 * Stand-in for the class the data binding build step generates in the app: the merged mapper of
 * the app module (com.quateza.jiujiu.DataBinderMapperImpl and its dependencies).
 */
package android.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.quateza.jiujiu.DataBinderMapperImpl());
    }
}
