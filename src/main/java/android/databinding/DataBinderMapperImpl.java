package android.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.veltanor.kses2019s.DataBinderMapperImpl());
  }
}
